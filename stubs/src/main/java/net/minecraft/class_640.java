// Stand-in for Minecraft 1.21.11 (intermediary name class_640): PlayerListEntry: a player's latency in ms.
package net.minecraft;

public class class_640 {
    private final int latency;

    public class_640(int latency) { this.latency = latency; }

    public int method_2959() { return latency; }
}
