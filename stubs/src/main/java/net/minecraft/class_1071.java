// Stand-in for Minecraft 1.21.11 (intermediary name class_1071): only the members the mod calls.
package net.minecraft;

import java.util.function.*;
import com.mojang.authlib.GameProfile;

public class class_1071 {
    /** The game hands out the default skin until a profile's own has loaded; here none ever loads. */
    public Supplier<class_8685> method_73544(GameProfile a0, boolean a1) { class_8685 skin = new class_8685(); return () -> skin; }
}
