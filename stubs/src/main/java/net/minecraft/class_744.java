// Stand-in for Minecraft 1.21.11 (intermediary name class_744): only the members the mod calls.
package net.minecraft;

public class class_744 {
    public class_10185 field_54155;
    public class_241 field_55868;
    public class_744() {}
}
