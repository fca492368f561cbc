// Stand-in for Minecraft 1.21.11 (intermediary name class_7842): TextWidget.
package net.minecraft;

public class class_7842 extends class_339 {
    public class_7842(int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }

    @Override protected void method_47399(class_6382 builder) { method_37021(builder); }
    /**
     * Drawn at the top-left corner; Minecraft's TextWidget aligns its text.
     */
    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) { context.method_51439(null, message, x, y, -1, false); }
}
