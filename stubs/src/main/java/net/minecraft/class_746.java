// Stand-in for Minecraft 1.21.11 (intermediary name class_746): ClientPlayerEntity: the player of this client.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public class_746(class_638 world, GameProfile profile) { super(world, profile); }

    @Override public boolean method_68878() { return class_310.method_1551().field_1761.method_2920() == class_1934.field_9220; }
}
