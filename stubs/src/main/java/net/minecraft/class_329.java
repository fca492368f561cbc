// Stand-in for Minecraft 1.21.11 (intermediary name class_329): InGameHud.
package net.minecraft;

public class class_329 {
    private final class_338 chat = new class_338();

    public class_338 method_1743() { return chat; }
    public void method_1736(class_332 context, class_9779 tickCounter) { context.method_25294(478, 268, 482, 272, -1); }
}
