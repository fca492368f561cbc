// Stand-in for blaze3d's RenderPipeline (nothing is rendered: a pipeline is a named value).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.class_2960;

/**
 * Builder settings are ignored here, so pipelines are empty; blaze3d's builder keeps each setting.
 */
public class RenderPipeline {
    public static Builder builder(Snippet... snippets) { return new Builder(); }

    public static class Snippet {
    }

    public static class Builder {
        public Builder withLocation(class_2960 location) { return this; }
        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) { return this; }
        public Builder withCull(boolean cull) { return this; }
        public Builder withDepthWrite(boolean write) { return this; }
        public Builder withDepthTestFunction(DepthTestFunction function) { return this; }
        public RenderPipeline build() { return new RenderPipeline(); }
    }
}
