// Stand-in for Minecraft 1.21.11 (intermediary name class_9799): only the members the mod calls.
package net.minecraft;

public class class_9799 implements AutoCloseable {
    public class_9799(int a0) {}
    public void close() {}
}
