// Stand-in for Minecraft 1.21.11 (intermediary name class_642): ServerInfo.
package net.minecraft;

public class class_642 {
    public String field_3761;
    /** A server list entry: its name and address. */
    public class_642(String name, String address, class_642.class_8678 type) { field_3761 = address; }

    public static enum class_8678 {
        field_45611;
    }
}
