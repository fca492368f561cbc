// Stand-in for Minecraft 1.21.11 (intermediary name class_1723): only the members the mod calls.
package net.minecraft;

public class class_1723 extends class_1703 {
}
