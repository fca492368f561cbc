// Stand-in for Minecraft 1.21.11 (intermediary name class_10185): only the members the mod calls.
package net.minecraft;

public final class class_10185 {
    public class_10185(boolean a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5, boolean a6) {}
}
