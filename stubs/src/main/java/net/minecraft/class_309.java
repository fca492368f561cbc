// Stand-in for Minecraft 1.21.11 (intermediary name class_309): Keyboard: the clipboard.
package net.minecraft;

public class class_309 {
    public String clipboard = "";

    public void method_1455(String text) { clipboard = text; }
}
