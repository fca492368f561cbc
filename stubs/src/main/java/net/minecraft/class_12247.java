// Stand-in for Minecraft 1.21.11 (intermediary name class_12247): the render setup of a layer: its pipeline.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_12247 {
    final RenderPipeline pipeline;

    private class_12247(RenderPipeline pipeline) { this.pipeline = pipeline; }

    public static class_12247.Builder_ method_75927(RenderPipeline pipeline) { return new Builder_(pipeline); }

    public static class Builder_ {
        private final RenderPipeline pipeline;

        Builder_(RenderPipeline pipeline) { this.pipeline = pipeline; }

        public class_12247.Builder_ method_75937() { return this; }
        public class_12247 method_75938() { return new class_12247(pipeline); }
    }
}
