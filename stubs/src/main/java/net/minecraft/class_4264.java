// Stand-in for Minecraft 1.21.11 (intermediary name class_4264): PressableWidget: a click presses it.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }

    public abstract void method_25306();

    @Override public void method_25348(class_11909 click, boolean doubled) { method_25306(); }
}
