// Stand-in for Minecraft 1.21.11 (intermediary name class_6862): TagKey: here the tag's members themselves,
// which the world's server sends as the player joins (the game loads them with the world's data packs).
package net.minecraft;

import java.util.Set;

public final class class_6862<T> {
    final Set<T> members;

    public class_6862(Set<T> members) { this.members = members; }
}
