// Stand-in for Minecraft 1.21.11 (intermediary name class_3610): FluidState: the small world has no fluids.
package net.minecraft;

public final class class_3610 {
    static final class_3610 EMPTY = new class_3610();

    public boolean method_15769() { return this == EMPTY; }
}
