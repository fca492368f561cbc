// Stand-in for Minecraft 1.21.11 (intermediary name class_1657): PlayerEntity: its profile, inventory, abilities and screen handlers.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    public class_1723 field_7498;
    public float field_7510;
    public class_1703 field_7512;
    public int field_7520;
    private final GameProfile profile;
    private final class_1656 abilities = new class_1656();

    protected class_1657(class_1937 world, GameProfile profile) {
        this.profile = profile; uuid = profile.id(); name = profile.name();
        field_7498 = new class_1723(); field_7512 = field_7498;
        world.addEntity(this);
    }

    public class_1661 method_31548() { throw new UnsupportedOperationException("class_1657.method_31548: not in the stand-in"); }
    public class_1656 method_31549() { return abilities; }
    public double method_55754() { throw new UnsupportedOperationException("class_1657.method_55754: not in the stand-in"); }
    public boolean method_56093(class_2338 a0, double a1) { throw new UnsupportedOperationException("class_1657.method_56093: not in the stand-in"); }
    public boolean method_68878() { throw new UnsupportedOperationException("class_1657.method_68878: not in the stand-in"); }
    public float method_7261(float a0) { throw new UnsupportedOperationException("class_1657.method_7261: not in the stand-in"); }
    public GameProfile method_7334() { return profile; }
    public class_1702 method_7344() { throw new UnsupportedOperationException("class_1657.method_7344: not in the stand-in"); }
    public void method_7350() {}
    public void method_7355() {}
}
