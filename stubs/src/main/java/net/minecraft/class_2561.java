// Stand-in for Minecraft 1.21.11 (intermediary name class_2561): Text.
package net.minecraft;

public interface class_2561 extends class_5348 {
    static class_5250 method_43470(String text) { return new class_5250(text); }
}
