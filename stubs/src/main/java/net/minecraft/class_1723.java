// Stand-in for Minecraft 1.21.11 (intermediary name class_1723): PlayerScreenHandler: the player's own menu,
// slots in the game's order: 0 crafting result, 1-4 crafting grid, 5-8 armour, 9-35 main inventory,
// 36-44 hotbar, 45 offhand.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory) {
        for (int i = 0; i < 5; i++) slots.add(new class_1735(inventory, -1));
        for (int i = 0; i < 4; i++) slots.add(new class_1735(inventory, 39 - i));
        for (int i = 9; i < 36; i++) slots.add(new class_1735(inventory, i));
        for (int i = 0; i < 9; i++) slots.add(new class_1735(inventory, i));
        slots.add(new class_1735(inventory, 40));
    }
}
