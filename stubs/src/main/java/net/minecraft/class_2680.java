// Stand-in for Minecraft 1.21.11 (intermediary name class_2680): BlockState: a block's one state (the
// stand-in blocks have no properties); full cubes, no fluids.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }
    public boolean method_26215() { return block.air; }
    public boolean method_27852(class_2248 other) { return block == other; }
    public float method_26214(class_1922 world, class_2338 pos) { return block.hardness; }
    public class_265 method_26218(class_1922 world, class_2338 pos) { return block.air ? class_265.EMPTY : class_265.CUBE; }
    public class_265 method_26220(class_1922 world, class_2338 pos) { return method_26218(world, pos); }
    public class_3610 method_26227() { return class_3610.EMPTY; }
    public boolean method_45474() { return block.air; }
    public boolean method_26164(class_6862<class_2248> tag) { return tag.members.contains(block); }
}
