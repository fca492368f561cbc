// Stand-in for Minecraft 1.21.11 (intermediary name class_642): only the members the mod calls.
package net.minecraft;

public class class_642 {
    public String field_3761;
    public class_642(String a0, String a1, class_642.class_8678 a2) {}

    public static enum class_8678 {
        field_45611;
    }
}
