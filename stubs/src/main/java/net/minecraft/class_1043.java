// Stand-in for Minecraft 1.21.11 (intermediary name class_1043): only the members the mod calls.
package net.minecraft;

import java.util.function.*;

public class class_1043 extends class_1044 {
    public class_1043(Supplier<String> a0, class_1011 a1) {}
}
