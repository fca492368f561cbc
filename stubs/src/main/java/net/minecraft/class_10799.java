// Stand-in for Minecraft 1.21.11 (intermediary name class_10799): RenderPipelines: the pipelines the mod
// draws with and registering its own (nothing is rendered, a pipeline is a value).
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.*;

public class class_10799 {
    static final List<RenderPipeline> REGISTERED = new ArrayList<>();
    public static final RenderPipeline.Snippet field_56860 = new RenderPipeline.Snippet();
    public static final RenderPipeline field_56883 = RenderPipeline.builder(field_56860).build();

    public static RenderPipeline method_67887(RenderPipeline pipeline) { REGISTERED.add(pipeline); return pipeline; }
}
