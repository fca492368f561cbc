// Stand-in for Minecraft 1.21.11 (intermediary name class_1293): StatusEffectInstance.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private final int duration, amplifier;

    /**
     * Drops ambient and showParticles; the game's instance keeps them.
     */
    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles) { this.type = type; this.duration = duration; this.amplifier = amplifier; }

    public class_6880<class_1291> method_5579() { return type; }
    public int method_5584() { return duration; }
}
