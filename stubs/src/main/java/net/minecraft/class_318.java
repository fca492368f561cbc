// Stand-in for Minecraft 1.21.11 (intermediary name class_318): only the members the mod calls.
package net.minecraft;

import java.util.function.*;

public class class_318 {
    public static void method_1663(class_276 a0, Consumer<class_1011> a1) {}
}
