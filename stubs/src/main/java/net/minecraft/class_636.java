// Stand-in for Minecraft 1.21.11 (intermediary name class_636): ClientPlayerInteractionManager: breaking
// blocks of the small world (by hand: hardness x 30 ticks; at once in creative), using them (a container
// opens its menu; a held block item places its block), menu clicks and attacks.
package net.minecraft;

public class class_636 {
    private final class_310 client;
    /** The game mode; the world's server sets it (the gamemode command). */
    class_1934 mode = class_1934.field_9215;
    private class_2338 breaking;
    private float progress;

    public class_636(class_310 client) { this.client = client; }

    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {
        class_1937 world = client.field_1687;
        class_1661 container = world.containers.get(hit.method_17777());
        if (container != null && !player.method_5715()) {
            // A chest's menu: its 27 slots, then the player's main inventory and hotbar.
            class_1703 handler = new class_1703() {};
            handler.field_7763 = 1;
            for (int i = 0; i < 27; i++) handler.slots.add(new class_1735(container, i));
            for (int i = 9; i < 36; i++) handler.slots.add(new class_1735(player.method_31548(), i));
            for (int i = 0; i < 9; i++) handler.slots.add(new class_1735(player.method_31548(), i));
            player.field_7512 = handler;
            client.method_1507(new class_465<>(handler, world.method_8320(hit.method_17777()).method_26204().method_9518()) {});
            return class_1269.field_5812;
        }
        class_1799 held = player.method_6047();
        if (!(held.method_7909() instanceof class_1747 item) || held.method_7960()) return class_1269.field_5811;
        // The block goes where the hit block is when that can be replaced (air), else against the face hit.
        class_2338 pos = hit.method_17777();
        if (!world.method_8320(pos).method_45474()) pos = new class_2338(pos.x + hit.method_17780().dx, pos.y + hit.method_17780().dy, pos.z + hit.method_17780().dz);
        if (!world.method_8320(pos).method_45474() || !world.method_22340(pos)) return class_1269.field_5811;
        world.setBlock(pos, item.method_7711().method_9564());
        if (mode != class_1934.field_9220) held.count--;
        return class_1269.field_5812;
    }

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

    public void method_2906(int syncId, int slot, int button, class_1713 action, class_1657 player) {
        if (player.field_7512.field_7763 == syncId) player.field_7512.click(slot, button, action, player);
    }

    /** A hit: 7 damage with a sword, 6 with a mace, else 1; the target is then hurt for 10 ticks and can be hit again in the last. */
    public void method_2918(class_1657 player, class_1297 target) {
        if (!(target instanceof class_1309 living) || living.field_6235 > 1) return;
        class_1799 held = player.method_6047();
        living.health = Math.max(0, living.health - (held.method_31573(class_3489.field_42611) ? 7 : held.method_31574(class_1802.field_49814) ? 6 : 1));
        living.field_6235 = 10;
    }
    public class_1934 method_2920() { return mode; }
    public void method_2925() { breaking = null; progress = 0; }
}
