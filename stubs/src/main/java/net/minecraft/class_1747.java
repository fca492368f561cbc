// Stand-in for Minecraft 1.21.11 (intermediary name class_1747): BlockItem: an item that places its block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block) { super(block.method_9518().getString()); this.block = block; }

    public class_2248 method_7711() { return block; }
}
