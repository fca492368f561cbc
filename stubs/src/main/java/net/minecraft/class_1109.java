// Stand-in for Minecraft 1.21.11 (intermediary name class_1109): PositionedSoundInstance: a sound with its pitch and volume.
package net.minecraft;

public class class_1109 implements class_1113 {
    public final class_3414 sound;
    public final float pitch, volume;

    private class_1109(class_3414 sound, float pitch, float volume) { this.sound = sound; this.pitch = pitch; this.volume = volume; }

    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) { return new class_1109(sound, pitch, volume); }
}
