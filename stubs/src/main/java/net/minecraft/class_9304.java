// Stand-in for Minecraft 1.21.11 (intermediary name class_9304): ItemEnchantmentsComponent: the enchantments on a stack.
package net.minecraft;

import java.util.*;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

public final class class_9304 {
    static final class_9304 EMPTY = new class_9304(Map.of());
    private final it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap<class_6880<class_1887>> levels;

    /** Enchantments by their registry entry, with their levels. */
    public class_9304(Map<class_6880<class_1887>, Integer> levels) { this.levels = new it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap<>(levels); }

    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return levels.object2IntEntrySet(); }
}
