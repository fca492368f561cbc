// Stand-in for Minecraft 1.21.11 (intermediary name class_4185): ButtonWidget and its builder.
package net.minecraft;

/**
 * Draws only its label at its top-left corner, without Minecraft's button texture or centring; its
 * builder sets only position and size.
 */
public class class_4185 extends class_4264 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_4185.class_7840 method_46430(class_2561 message, class_4185.class_4241 onPress) { return new class_7840(message, onPress); }

    @Override public void method_25306() { onPress.onPress(this); }

    @Override protected void method_47399(class_6382 builder) { method_37021(builder); }
    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) { context.method_51439(null, message, x, y, -1, false); }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }

        public class_4185.class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); }
    }
}
