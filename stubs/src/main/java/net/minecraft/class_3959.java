// Stand-in for Minecraft 1.21.11 (intermediary name class_3959): RaycastContext: the segment to test.
package net.minecraft;

public class class_3959 {
    final class_243 from, to;

    public class_3959(class_243 from, class_243 to, class_3959.class_3960 shapeType, class_3959.class_242 fluidHandling, class_1297 entity) { this.from = from; this.to = to; }

    public static enum class_242 {
        field_1348;
    }
    public static enum class_3960 {
        field_17558, field_17559;
    }
}
