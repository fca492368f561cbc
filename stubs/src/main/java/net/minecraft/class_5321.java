// Stand-in for Minecraft 1.21.11 (intermediary name class_5321): only the members the mod calls.
package net.minecraft;

public class class_5321<T> {
    private final class_2960 value;

    public class_5321(class_2960 value) { this.value = value; }

    public class_2960 method_29177() { return value; }
}
