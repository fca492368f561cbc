// Stand-in for Minecraft 1.21.11 (intermediary name class_9801): BuiltBuffer.
package net.minecraft;

public class class_9801 implements AutoCloseable {
    @Override public void close() {}
}
