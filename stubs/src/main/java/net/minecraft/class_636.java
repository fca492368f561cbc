// Stand-in for Minecraft 1.21.11 (intermediary name class_636): ClientPlayerInteractionManager: breaking
// blocks of the small world (by hand: hardness x 30 ticks; at once in creative) and using them (nothing
// to use or place with empty hands, so a use passes).
package net.minecraft;

public class class_636 {
    private final class_310 client;
    private class_1934 mode = class_1934.field_9215;
    private class_2338 breaking;
    private float progress;

    public class_636(class_310 client) { this.client = client; }

    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) { return class_1269.field_5811; }

    public boolean method_2910(class_2338 pos, class_2350 side) {
        class_2680 state = client.field_1687.method_8320(pos);
        if (state.method_26215() || !client.field_1687.method_22340(pos)) return false;
        if (mode == class_1934.field_9220) { client.field_1687.setBlock(pos, client.field_1687.air); return true; }
        breaking = pos; progress = 0;
        return method_2902(pos, side);
    }

    public boolean method_2902(class_2338 pos, class_2350 side) {
        if (!pos.equals(breaking)) return method_2910(pos, side);
        class_2680 state = client.field_1687.method_8320(pos);
        float hardness = state.method_26214(client.field_1687, pos);
        if (hardness < 0) return false;
        progress += hardness == 0 ? 1 : 1 / (hardness * 30);
        if (progress >= 1) { client.field_1687.setBlock(pos, client.field_1687.air); method_2925(); }
        return true;
    }

    public void method_2906(int syncId, int slot, int button, class_1713 action, class_1657 player) {}
    public void method_2918(class_1657 player, class_1297 target) {}
    public class_1934 method_2920() { return mode; }
    public void method_2925() { breaking = null; progress = 0; }
}
