// Stand-in for Minecraft 1.21.11 (intermediary name class_238): only the members the mod calls.
package net.minecraft;

import java.util.*;

public class class_238 {
    public double field_1320;
    public double field_1321;
    public double field_1322;
    public double field_1323;
    public double field_1324;
    public double field_1325;
    public class_238(class_2338 a0) {}
    public class_238(double a0, double a1, double a2, double a3, double a4, double a5) {}
    public class_238 method_1014(double a0) { throw new UnsupportedOperationException("class_238.method_1014: not in the stand-in"); }
    public class_238 method_18804(class_243 a0) { throw new UnsupportedOperationException("class_238.method_18804: not in the stand-in"); }
    public Optional<class_243> method_992(class_243 a0, class_243 a1) { throw new UnsupportedOperationException("class_238.method_992: not in the stand-in"); }
}
