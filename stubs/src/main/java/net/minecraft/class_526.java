// Stand-in for Minecraft 1.21.11 (intermediary name class_526): SelectWorldScreen.
package net.minecraft;

public class class_526 extends class_437 {
    public class_526(class_437 parent) { super(class_2561.method_43470("Select World")); }
}
