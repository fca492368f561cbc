// Stand-in for Minecraft 1.21.11 (intermediary name class_1921): RenderLayer: a named setup that built
// vertex buffers are drawn with (nothing is rendered here). method_75940 is public here, as the mod's
// access widener (startermod.accesswidener) makes it in the game.
package net.minecraft;

import java.util.*;

public abstract class class_1921 {
    private final String name;

    protected class_1921(String name) { this.name = name; }

    public static class_1921 method_75940(String name, class_12247 setup) { return new class_1921(name) {}; }
    /** What each layer drew in the current frame, by layer name: the host reads it to show the player what the world shows. */
    public static final Map<String, class_9801> drawn = new LinkedHashMap<>();

    public void method_60895(class_9801 buffer) { drawn.put(name, buffer); }
    @Override public String toString() { return name; }
}
