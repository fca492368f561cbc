// Stand-in for Minecraft 1.21.11 (intermediary name class_1297): Entity: position, rotation, velocity and
// size in its world, air and facing, with the look and reach maths the mod uses.
package net.minecraft;

import java.util.*;

public abstract class class_1297 {
    public double field_5969;
    public boolean field_5976;
    public float field_5982;
    public float field_6004;
    public double field_6014;
    protected class_1937 world;
    protected double x, y, z;
    protected float yaw, pitch, width = 0.6f, height = 1.8f, eyeHeight = 1.62f;
    protected class_243 velocity = class_243.field_1353;
    protected boolean sneaking, sprinting;
    protected UUID uuid = UUID.randomUUID();
    protected String name = "Entity";

    public float method_17682() { return height; }
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23320() { return y + eyeHeight; }
    public double method_23321() { return z; }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    /**
     * Tests the block just under the feet here; the game instead returns a flag that its movement
     * code sets.
     */
    public boolean method_24828() { return !world.method_8320(class_2338.method_49637(x, y - 0.01, z)).method_26215(); }
    /**
     * The delta is ignored and the current position returned, where the game interpolates from the
     * last tick's position.
     */
    public class_243 method_30950(float delta) { return method_73189(); }
    public int method_31477() { return (int) Math.floor(x); }
    public int method_31479() { return (int) Math.floor(z); }
    /**
     * Always false here, while the game reports true once the entity has been removed.
     */
    public boolean method_31481() { return false; }
    public class_243 method_33571() { return new class_243(x, method_23320(), z); }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public UUID method_5667() { return uuid; }
    public double method_5707(class_243 p) { return method_73189().method_1025(p); }
    public boolean method_5715() { return sneaking; }
    /** The unit vector the entity looks along (yaw 0 faces +z, pitch 90 faces down). */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    public float method_5739(class_1297 o) { return (float) Math.sqrt(method_5858(o)); }
    /**
     * The delta and fluids arguments are ignored here, while the game uses both, the delta for the
     * eye position and look.
     */
    public class_239 method_5745(double reach, float delta, boolean fluids) {
        class_243 eye = method_33571();
        return world.method_17742(new class_3959(eye, eye.method_1019(method_5720().method_1021(reach)), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
    }
    public float method_5751() { return eyeHeight; }
    public boolean method_5765() { return false; }
    public boolean method_5805() { return true; }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public class_238 method_5829() { return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }
    public class_243 method_5836(float delta) { return method_33571(); }
    public double method_5858(class_1297 o) { return method_73189().method_1025(o.method_73189()); }
    public class_243 method_73189() { return new class_243(x, y, z); }
    public boolean method_7325() { return false; }
    /** Mouse movement turns the entity: 0.15 degrees a unit, pitch held within -90..90. */
    public void method_5872(double dx, double dy) {
        yaw += (float) dx * 0.15f;
        pitch = Math.max(-90f, Math.min(90f, pitch + (float) dy * 0.15f));
    }
    /** Air left, in ticks: full (300) out of water, and the stand-in world has none. */
    public int method_5669() { return 300; }
    /** The horizontal direction of the yaw: 0 south, 90 west, 180 north, 270 east. */
    public class_2350 method_5735() {
        return new class_2350[] { class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034 }[Math.floorMod(Math.round(yaw / 90f), 4)];
    }
    public int method_5748() { return 300; }
}
