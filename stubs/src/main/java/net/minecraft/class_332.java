// Stand-in for Minecraft 1.21.11 (intermediary name class_332): DrawContext. Nothing is rendered; the text drawn in a frame is kept so the host can print what the player would see.
package net.minecraft;

import java.util.*;
import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_332 {
    public final List<String> texts = new ArrayList<>();
    private final org.joml.Matrix3x2fStack matrices = new org.joml.Matrix3x2fStack(16);

    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {}
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}
    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {}
    public void method_44379(int x1, int y1, int x2, int y2) {}
    public void method_44380() {}
    public void method_51427(class_1799 stack, int x, int y) {}
    public void method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> { out.appendCodePoint(codePoint); return true; });
        if (!out.toString().isBlank()) texts.add(out.toString());
    }
    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        if (!text.getString().isBlank()) texts.add(text.getString());
    }
    public org.joml.Matrix3x2fStack method_51448() { return matrices; }
}
