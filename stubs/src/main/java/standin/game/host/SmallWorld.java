// Stands in for joining a world: a small flat world made by code (bedrock, stone with a few ores, dirt and
// grass, one oak tree, a chest, another player), the player standing on it facing the tree with a few
// items, the interaction manager and the connection to the world's server.
package standin.game.host;

import net.minecraft.*;

final class SmallWorld {
    /** Blocks by id, with the game's hardness (-1: cannot be broken). */
    static final class_2248 AIR = block("air", "Air", 0, true), BEDROCK = block("bedrock", "Bedrock", -1, false),
            STONE = block("stone", "Stone", 1.5f, false), DIRT = block("dirt", "Dirt", 0.5f, false),
            GRASS = block("grass_block", "Grass Block", 0.6f, false), COAL = block("coal_ore", "Coal Ore", 3, false),
            IRON = block("iron_ore", "Iron Ore", 3, false), DIAMOND = block("diamond_ore", "Diamond Ore", 3, false),
            LOG = block("oak_log", "Oak Log", 2, false), LEAVES = block("oak_leaves", "Oak Leaves", 0.2f, false),
            CHEST = class_2246.field_10034 = block("chest", "Chest", 2.5f, false);
    static final int RADIUS = 24, GROUND = -58;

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
        // An oak four logs high with a leaf crown, four blocks in front of the player: in reach, and a three-block walk
        // stops short of it.
        for (int y = 1; y <= 4; y++) world.setBlock(new class_2338(0, GROUND + y, 4), LOG.method_9564());
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                for (int y = 3; y <= 5; y++)
                    if ((dx != 0 || dz != 0 || y == 5) && Math.abs(dx) + Math.abs(dz) <= (y == 5 ? 1 : 3))
                        world.setBlock(new class_2338(dx, GROUND + y, 4 + dz), LEAVES.method_9564());

        // A chest beside the path, two blocks to the player's left and within reach, holding a totem.
        world.setBlock(new class_2338(2, GROUND + 1, 3), CHEST.method_9564());
        class_1661 chest = new class_1661();
        chest.method_5447(0, new class_1799(class_1802.field_8288));
        world.containers.put(new class_2338(2, GROUND + 1, 3), chest);
        // Another player, Alex, three blocks to the player's right (west).
        new class_742(world, new com.mojang.authlib.GameProfile(java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes()), "Alex")) {}.method_5814(-2.5, GROUND + 1, 0.5);

        class_746 player = new class_746(world, client.method_53462());
        // What the player carries: a sword, a Breach mace, stone to place and two totems.
        class_1661 inventory = player.method_31548();
        inventory.method_5447(0, new class_1799(class_1802.field_8802));
        class_1799 mace = new class_1799(class_1802.field_49814);
        mace.enchantments = new class_9304(java.util.Map.of(new class_6880.class_6883<>(class_1893.field_50158, new class_1887()), 1));
        inventory.method_5447(1, mace);
        inventory.method_5447(2, new class_1799(new class_1747(STONE), 64));
        inventory.method_5447(3, new class_1799(class_1802.field_8288));
        inventory.method_5447(9, new class_1799(class_1802.field_8288));
        player.method_5814(0.5, GROUND + 1, 0.5);
        player.method_36456(0);
        player.method_36457(20);
        client.field_1687 = world;
        client.field_1724 = player;
        client.field_1761 = new class_636(client);
        client.networkHandler = new class_634(client);
        // The block tags the server sends on joining (BlockTags.LOGS, BlockTags.LEAVES), for this world's blocks.
        class_3481.field_15475 = new class_6862<>(java.util.Set.of(LOG));
        class_3481.field_15503 = new class_6862<>(java.util.Set.of(LEAVES));
        class_3489.field_42611 = new class_6862<>(java.util.Set.of(class_1802.field_8802)); // ItemTags.SWORDS
    }
}
