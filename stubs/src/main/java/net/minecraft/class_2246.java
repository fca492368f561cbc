// Stand-in for Minecraft 1.21.11 (intermediary name class_2246): only the members the mod calls.
package net.minecraft;

public class class_2246 {
    public static class_2248 field_10029;
    public static class_2248 field_10034;
    public static class_2248 field_10036;
    public static class_2248 field_10092;
    public static class_2248 field_10380;
    public static class_2248 field_10443;
    public static class_2248 field_17350;
    public static class_2248 field_22089;
    public static class_2248 field_23860;
    public static class_2248 field_27879;
}
