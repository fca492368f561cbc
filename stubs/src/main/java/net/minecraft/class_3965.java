// Stand-in for Minecraft 1.21.11 (intermediary name class_3965): only the members the mod calls.
package net.minecraft;

public class class_3965 extends class_239 {
    public class_3965(class_243 a0, class_2350 a1, class_2338 a2, boolean a3) {}
    public class_2338 method_17777() { throw new UnsupportedOperationException("class_3965.method_17777: not in the stand-in"); }
    public class_2350 method_17780() { throw new UnsupportedOperationException("class_3965.method_17780: not in the stand-in"); }
    public class_239.class_240 method_17783() { throw new UnsupportedOperationException("class_3965.method_17783: not in the stand-in"); }
}
