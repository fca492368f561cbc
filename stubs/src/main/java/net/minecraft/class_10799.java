// Stand-in for Minecraft 1.21.11 (intermediary name class_10799): only the members the mod calls.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_10799 {
    public static RenderPipeline.Snippet field_56860;
    public static RenderPipeline field_56883;
    public static RenderPipeline method_67887(RenderPipeline a0) { throw new UnsupportedOperationException("class_10799.method_67887: not in the stand-in"); }
}
