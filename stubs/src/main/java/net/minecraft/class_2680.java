// Stand-in for Minecraft 1.21.11 (intermediary name class_2680): only the members the mod calls.
package net.minecraft;

public class class_2680 {
    public boolean method_26164(class_6862<class_2248> a0) { throw new UnsupportedOperationException("class_2680.method_26164: not in the stand-in"); }
    public class_2248 method_26204() { throw new UnsupportedOperationException("class_2680.method_26204: not in the stand-in"); }
    public float method_26214(class_1922 a0, class_2338 a1) { throw new UnsupportedOperationException("class_2680.method_26214: not in the stand-in"); }
    public boolean method_26215() { throw new UnsupportedOperationException("class_2680.method_26215: not in the stand-in"); }
    public class_265 method_26218(class_1922 a0, class_2338 a1) { throw new UnsupportedOperationException("class_2680.method_26218: not in the stand-in"); }
    public class_265 method_26220(class_1922 a0, class_2338 a1) { throw new UnsupportedOperationException("class_2680.method_26220: not in the stand-in"); }
    public class_3610 method_26227() { throw new UnsupportedOperationException("class_2680.method_26227: not in the stand-in"); }
    public boolean method_27852(class_2248 a0) { throw new UnsupportedOperationException("class_2680.method_27852: not in the stand-in"); }
    public boolean method_45474() { throw new UnsupportedOperationException("class_2680.method_45474: not in the stand-in"); }
}
