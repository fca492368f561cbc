// Stand-in for Minecraft 1.21.11 (intermediary name class_318): ScreenshotRecorder. Nothing is rendered here, so a screenshot is a blank image of the window's size.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.function.Consumer;

public class class_318 {
    public static void method_1663(class_276 framebuffer, Consumer<class_1011> receiver) {
        class_1041 window = class_310.method_1551().method_22683();
        receiver.accept(new class_1011(new BufferedImage(window.method_4486(), window.method_4502(), BufferedImage.TYPE_INT_ARGB)));
    }
}
