// Stand-in for Minecraft 1.21.11 (intermediary name class_1293): only the members the mod calls.
package net.minecraft;

public class class_1293 {
    public class_1293(class_6880<class_1291> a0, int a1, int a2, boolean a3, boolean a4) {}
    public class_6880<class_1291> method_5579() { throw new UnsupportedOperationException("class_1293.method_5579: not in the stand-in"); }
    public int method_5584() { throw new UnsupportedOperationException("class_1293.method_5584: not in the stand-in"); }
}
