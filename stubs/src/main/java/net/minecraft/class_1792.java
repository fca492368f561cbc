// Stand-in for Minecraft 1.21.11 (intermediary name class_1792): Item: its name (items only drawn as icons have none).
package net.minecraft;

public class class_1792 implements class_1935 {
    final String name;

    public class_1792() { this(null); }
    public class_1792(String name) { this.name = name; }
}
