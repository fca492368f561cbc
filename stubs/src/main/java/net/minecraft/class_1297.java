// Stand-in for Minecraft 1.21.11 (intermediary name class_1297): only the members the mod calls.
package net.minecraft;

import java.util.*;

public abstract class class_1297 {
    public double field_5969;
    public boolean field_5976;
    public float field_5982;
    public float field_6004;
    public double field_6014;
    public float method_17682() { throw new UnsupportedOperationException("class_1297.method_17682: not in the stand-in"); }
    public class_243 method_18798() { throw new UnsupportedOperationException("class_1297.method_18798: not in the stand-in"); }
    public void method_18799(class_243 a0) {}
    public double method_23317() { throw new UnsupportedOperationException("class_1297.method_23317: not in the stand-in"); }
    public double method_23318() { throw new UnsupportedOperationException("class_1297.method_23318: not in the stand-in"); }
    public double method_23320() { throw new UnsupportedOperationException("class_1297.method_23320: not in the stand-in"); }
    public double method_23321() { throw new UnsupportedOperationException("class_1297.method_23321: not in the stand-in"); }
    public class_2338 method_24515() { throw new UnsupportedOperationException("class_1297.method_24515: not in the stand-in"); }
    public boolean method_24828() { throw new UnsupportedOperationException("class_1297.method_24828: not in the stand-in"); }
    public class_243 method_30950(float a0) { throw new UnsupportedOperationException("class_1297.method_30950: not in the stand-in"); }
    public int method_31477() { throw new UnsupportedOperationException("class_1297.method_31477: not in the stand-in"); }
    public int method_31479() { throw new UnsupportedOperationException("class_1297.method_31479: not in the stand-in"); }
    public boolean method_31481() { throw new UnsupportedOperationException("class_1297.method_31481: not in the stand-in"); }
    public class_243 method_33571() { throw new UnsupportedOperationException("class_1297.method_33571: not in the stand-in"); }
    public float method_36454() { throw new UnsupportedOperationException("class_1297.method_36454: not in the stand-in"); }
    public float method_36455() { throw new UnsupportedOperationException("class_1297.method_36455: not in the stand-in"); }
    public void method_36456(float a0) {}
    public void method_36457(float a0) {}
    public class_2561 method_5477() { throw new UnsupportedOperationException("class_1297.method_5477: not in the stand-in"); }
    public UUID method_5667() { throw new UnsupportedOperationException("class_1297.method_5667: not in the stand-in"); }
    public int method_5669() { throw new UnsupportedOperationException("class_1297.method_5669: not in the stand-in"); }
    public double method_5707(class_243 a0) { throw new UnsupportedOperationException("class_1297.method_5707: not in the stand-in"); }
    public boolean method_5715() { throw new UnsupportedOperationException("class_1297.method_5715: not in the stand-in"); }
    public class_243 method_5720() { throw new UnsupportedOperationException("class_1297.method_5720: not in the stand-in"); }
    public void method_5728(boolean a0) {}
    public class_2350 method_5735() { throw new UnsupportedOperationException("class_1297.method_5735: not in the stand-in"); }
    public float method_5739(class_1297 a0) { throw new UnsupportedOperationException("class_1297.method_5739: not in the stand-in"); }
    public class_239 method_5745(double a0, float a1, boolean a2) { throw new UnsupportedOperationException("class_1297.method_5745: not in the stand-in"); }
    public int method_5748() { throw new UnsupportedOperationException("class_1297.method_5748: not in the stand-in"); }
    public float method_5751() { throw new UnsupportedOperationException("class_1297.method_5751: not in the stand-in"); }
    public boolean method_5765() { throw new UnsupportedOperationException("class_1297.method_5765: not in the stand-in"); }
    public boolean method_5805() { throw new UnsupportedOperationException("class_1297.method_5805: not in the stand-in"); }
    public void method_5814(double a0, double a1, double a2) {}
    public class_238 method_5829() { throw new UnsupportedOperationException("class_1297.method_5829: not in the stand-in"); }
    public class_243 method_5836(float a0) { throw new UnsupportedOperationException("class_1297.method_5836: not in the stand-in"); }
    public double method_5858(class_1297 a0) { throw new UnsupportedOperationException("class_1297.method_5858: not in the stand-in"); }
    public class_243 method_73189() { throw new UnsupportedOperationException("class_1297.method_73189: not in the stand-in"); }
    public boolean method_7325() { throw new UnsupportedOperationException("class_1297.method_7325: not in the stand-in"); }
    public void method_5872(double a0, double a1) {}
}
