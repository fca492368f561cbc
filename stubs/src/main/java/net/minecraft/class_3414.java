// Stand-in for Minecraft 1.21.11 (intermediary name class_3414): SoundEvent: a sound's id.
package net.minecraft;

public class class_3414 {
    public final class_2960 id;

    public class_3414(class_2960 id) { this.id = id; }
}
