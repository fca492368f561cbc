// Stand-in for Minecraft 1.21.11 (intermediary name class_429): OptionsScreen.
package net.minecraft;

public class class_429 extends class_437 {
    public class_429(class_437 parent, class_315 options) { super(class_2561.method_43470("Options")); }
}
