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
    private final class_1661 inventory = new class_1661();
    private final class_1702 hunger = new class_1702();

    protected class_1657(class_1937 world, GameProfile profile) {
        this.profile = profile; uuid = profile.id(); name = profile.name();
        field_7498 = new class_1723(inventory); field_7512 = field_7498;
        world.addEntity(this);
    }

    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    public double method_55754() { return 4.5; }
    /** The block's nearest point is within block reach (plus the margin asked for) of the eyes. */
    public boolean method_56093(class_2338 pos, double margin) {
        class_243 eye = method_33571();
        double dx = Math.max(0, Math.max(pos.x - eye.field_1352, eye.field_1352 - pos.x - 1)), dy = Math.max(0, Math.max(pos.y - eye.field_1351, eye.field_1351 - pos.y - 1)),
                dz = Math.max(0, Math.max(pos.z - eye.field_1350, eye.field_1350 - pos.z - 1));
        return dx * dx + dy * dy + dz * dz < (method_55754() + margin) * (method_55754() + margin);
    }
    public boolean method_68878() { return false; }
    /** No attack cooldown is kept: every swing is fully charged. */
    public float method_7261(float delta) { return 1f; }
    public GameProfile method_7334() { return profile; }
    public class_1702 method_7344() { return hunger; }
    public class_1799 method_6047() { return inventory.method_5438(inventory.method_67532()); }
    public class_1799 method_6079() { return inventory.method_5438(40); }
    public void method_7350() {}
    public void method_7355() {}
}
