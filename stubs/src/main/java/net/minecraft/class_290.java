// Stand-in for Minecraft 1.21.11 (intermediary name class_290): only the members the mod calls.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public class class_290 {
    public static VertexFormat field_1576;
}
