// Stand-in for blaze3d's VertexFormat.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum class_5596 { field_27382 }
}
