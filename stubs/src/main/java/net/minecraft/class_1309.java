// Stand-in for Minecraft 1.21.11 (intermediary name class_1309): only the members the mod calls.
package net.minecraft;

import java.util.*;

public abstract class class_1309 extends class_1297 {
    public int field_6235;
    public boolean method_6016(class_6880<class_1291> a0) { throw new UnsupportedOperationException("class_1309.method_6016: not in the stand-in"); }
    public Collection<class_1293> method_6026() { throw new UnsupportedOperationException("class_1309.method_6026: not in the stand-in"); }
    public float method_6032() { throw new UnsupportedOperationException("class_1309.method_6032: not in the stand-in"); }
    public class_1799 method_6047() { throw new UnsupportedOperationException("class_1309.method_6047: not in the stand-in"); }
    public boolean method_6057(class_1297 a0) { throw new UnsupportedOperationException("class_1309.method_6057: not in the stand-in"); }
    public float method_6063() { throw new UnsupportedOperationException("class_1309.method_6063: not in the stand-in"); }
    public class_1799 method_6079() { throw new UnsupportedOperationException("class_1309.method_6079: not in the stand-in"); }
    public boolean method_6092(class_1293 a0) { throw new UnsupportedOperationException("class_1309.method_6092: not in the stand-in"); }
    public int method_6096() { throw new UnsupportedOperationException("class_1309.method_6096: not in the stand-in"); }
    public void method_6104(class_1268 a0) {}
    public class_1293 method_6112(class_6880<class_1291> a0) { throw new UnsupportedOperationException("class_1309.method_6112: not in the stand-in"); }
    public boolean method_6115() { throw new UnsupportedOperationException("class_1309.method_6115: not in the stand-in"); }
}
