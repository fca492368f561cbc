// Stand-in for Minecraft 1.21.11 (intermediary name class_3222): only the members the mod calls.
package net.minecraft;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;

    public class_3222(class_1937 world, com.mojang.authlib.GameProfile profile) { super(world, profile); }
}
