// Stand-in for Minecraft 1.21.11 (intermediary name class_243): Vec3d: a value with the vector arithmetic the mod uses.
package net.minecraft;

public class class_243 implements class_2374 {
    public static final class_243 field_1353 = new class_243(0, 0, 0);
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(org.joml.Vector3fc v) { this(v.x(), v.y(), v.z()); }
    public class_243(double x, double y, double z) { field_1352 = x; field_1351 = y; field_1350 = z; }

    @Override public double method_10216() { return field_1352; }
    @Override public double method_10214() { return field_1351; }
    @Override public double method_10215() { return field_1350; }
    public static class_243 method_24953(class_2382 p) { return new class_243(p.method_10263() + .5, p.method_10264() + .5, p.method_10260() + .5); }
    public class_243 method_1019(class_243 o) { return method_1031(o.field_1352, o.field_1351, o.field_1350); }
    public class_243 method_1020(class_243 o) { return method_1031(-o.field_1352, -o.field_1351, -o.field_1350); }
    public class_243 method_1021(double f) { return new class_243(field_1352 * f, field_1351 * f, field_1350 * f); }
    public double method_1022(class_243 o) { return Math.sqrt(method_1025(o)); }
    public double method_1025(class_243 o) { return method_1020(o).method_1027(); }
    public double method_1027() { return field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350; }
    public class_243 method_1029() { double l = method_1033(); return l < 1e-5 ? field_1353 : method_1021(1 / l); }
    public class_243 method_1031(double x, double y, double z) { return new class_243(field_1352 + x, field_1351 + y, field_1350 + z); }
    public double method_1033() { return Math.sqrt(method_1027()); }
    public class_243 method_35590(class_243 to, double t) { return method_1019(to.method_1020(this).method_1021(t)); }

    /**
     * Compares with == here, so 0.0 equals -0.0 and a NaN coordinate never matches, even on the
     * same vector; the game's Vec3d compares with Double.compare.
     */
    @Override public boolean equals(Object o) { return o instanceof class_243 v && v.field_1352 == field_1352 && v.field_1351 == field_1351 && v.field_1350 == field_1350; }
    @Override public int hashCode() { return Double.hashCode(field_1352) * 961 + Double.hashCode(field_1351) * 31 + Double.hashCode(field_1350); }
    @Override public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
