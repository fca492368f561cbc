// Stand-in for Minecraft 1.21.11 (intermediary name class_744): Input: the movement keys held this tick and
// the movement they make.
package net.minecraft;

public class class_744 {
    public class_10185 field_54155 = new class_10185(false, false, false, false, false, false, false);
    public class_241 field_55868 = class_241.field_1340;
}
