// Stands in for joining a world: a small flat world made by code (bedrock, stone with a few ores, dirt and
// grass, one oak tree), the player standing on it facing the tree, and the interaction manager.
package standin.game.host;

import net.minecraft.*;

final class SmallWorld {
    /** Blocks by id, with the game's hardness (-1: cannot be broken). */
    static final class_2248 AIR = block("air", "Air", 0, true), BEDROCK = block("bedrock", "Bedrock", -1, false),
            STONE = block("stone", "Stone", 1.5f, false), DIRT = block("dirt", "Dirt", 0.5f, false),
            GRASS = block("grass_block", "Grass Block", 0.6f, false), COAL = block("coal_ore", "Coal Ore", 3, false),
            IRON = block("iron_ore", "Iron Ore", 3, false), DIAMOND = block("diamond_ore", "Diamond Ore", 3, false),
            LOG = block("oak_log", "Oak Log", 2, false), LEAVES = block("oak_leaves", "Oak Leaves", 0.2f, false);
    static final int RADIUS = 24, GROUND = -61;

    private SmallWorld() {}

    private static class_2248 block(String id, String name, float hardness, boolean air) {
        return new class_2248(class_2960.method_60655("minecraft", id), name, hardness, air);
    }

    static void join(class_310 client) {
        class_638 world = new class_638(AIR.method_9564(), RADIUS, -64, 320);
        for (int x = -RADIUS; x <= RADIUS; x++)
            for (int z = -RADIUS; z <= RADIUS; z++) {
                world.setBlock(new class_2338(x, -64, z), BEDROCK.method_9564());
                for (int y = -63; y < GROUND - 1; y++) world.setBlock(new class_2338(x, y, z), STONE.method_9564());
                world.setBlock(new class_2338(x, GROUND - 1, z), DIRT.method_9564());
                world.setBlock(new class_2338(x, GROUND, z), GRASS.method_9564());
            }
        world.setBlock(new class_2338(2, -63, 2), COAL.method_9564());
        world.setBlock(new class_2338(-3, -63, 5), IRON.method_9564());
        world.setBlock(new class_2338(6, -63, -4), DIAMOND.method_9564());
        world.setBlock(new class_2338(-5, GROUND, -2), COAL.method_9564());
        // An oak four logs high with a leaf crown, three blocks in front of the player.
        for (int y = 1; y <= 4; y++) world.setBlock(new class_2338(0, GROUND + y, 3), LOG.method_9564());
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int y = 3; y <= 5; y++)
                    if ((dx != 0 || dz != 0 || y == 5) && Math.abs(dx) + Math.abs(dz) <= (y == 5 ? 1 : 3))
                        world.setBlock(new class_2338(dx, GROUND + y, 3 + dz), LEAVES.method_9564());

        class_746 player = new class_746(world, client.method_53462());
        player.method_5814(0.5, GROUND + 1, 0.5);
        player.method_36456(0);
        player.method_36457(20);
        client.field_1687 = world;
        client.field_1724 = player;
        client.field_1761 = new class_636(client);
    }
}
