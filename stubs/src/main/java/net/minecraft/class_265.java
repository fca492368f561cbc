// Stand-in for Minecraft 1.21.11 (intermediary name class_265): VoxelShape: empty or the full block.
package net.minecraft;

import java.util.*;

public class class_265 {
    static final class_265 EMPTY = new class_265(List.of()), CUBE = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));
    private final List<class_238> boxes;

    private class_265(List<class_238> boxes) { this.boxes = boxes; }

    public List<class_238> method_1090() { return boxes; }
    public boolean method_1110() { return boxes.isEmpty(); }
}
