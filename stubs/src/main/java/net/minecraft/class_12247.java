// Stand-in for Minecraft 1.21.11 (intermediary name class_12247): only the members the mod calls.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_12247 {
    public static class_12247.Builder_ method_75927(RenderPipeline a0) { throw new UnsupportedOperationException("class_12247.method_75927: not in the stand-in"); }

    public static class Builder_ {
        public class_12247.Builder_ method_75937() { throw new UnsupportedOperationException("Builder_.method_75937: not in the stand-in"); }
        public class_12247 method_75938() { throw new UnsupportedOperationException("Builder_.method_75938: not in the stand-in"); }
    }
}
