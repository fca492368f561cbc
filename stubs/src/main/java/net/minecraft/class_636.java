// Stand-in for Minecraft 1.21.11 (intermediary name class_636): only the members the mod calls.
package net.minecraft;

public class class_636 {
    public class_1269 method_2896(class_746 a0, class_1268 a1, class_3965 a2) { throw new UnsupportedOperationException("class_636.method_2896: not in the stand-in"); }
    public boolean method_2902(class_2338 a0, class_2350 a1) { throw new UnsupportedOperationException("class_636.method_2902: not in the stand-in"); }
    public void method_2906(int a0, int a1, int a2, class_1713 a3, class_1657 a4) {}
    public boolean method_2910(class_2338 a0, class_2350 a1) { throw new UnsupportedOperationException("class_636.method_2910: not in the stand-in"); }
    public void method_2918(class_1657 a0, class_1297 a1) {}
    public class_1934 method_2920() { throw new UnsupportedOperationException("class_636.method_2920: not in the stand-in"); }
    public void method_2925() {}
}
