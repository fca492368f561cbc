// Stand-in for Minecraft 1.21.11 (intermediary name class_7923): Registries: the block registry, filled by
// the blocks the host's world makes.
package net.minecraft;

import java.util.*;
import java.util.stream.Stream;

public class class_7923 {
    static final Map<class_2248, class_2960> BLOCKS = new LinkedHashMap<>();
    public static final class_7922<class_2248> field_41175 = new class_7922<>() {
        @Override public Stream<class_2248> method_10220() { return List.copyOf(BLOCKS.keySet()).stream(); }
        @Override public class_2960 method_10221(class_2248 block) { return BLOCKS.get(block); }
        @Override public Iterator<class_2248> iterator() { return List.copyOf(BLOCKS.keySet()).iterator(); }
    };
}
