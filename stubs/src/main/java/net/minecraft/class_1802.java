// Stand-in for Minecraft 1.21.11 (intermediary name class_1802): only the members the mod calls.
package net.minecraft;

public class class_1802 {
    public static class_1792 field_16539;
    public static class_1792 field_20390;
    public static class_1792 field_27063;
    public static class_1792 field_27070;
    public static class_1792 field_49814;
    public static class_1792 field_8058;
    public static class_1792 field_8077;
    public static class_1792 field_8106;
    public static class_1792 field_8107;
    public static class_1792 field_8251;
    public static class_1792 field_8285;
    public static class_1792 field_8288;
    public static class_1792 field_8361;
    public static class_1792 field_8377;
    public static class_1792 field_8449;
    public static class_1792 field_8463;
    public static class_1792 field_8465;
    public static class_1792 field_8529;
    public static class_1792 field_8557;
    public static class_1792 field_8575;
    public static class_1792 field_8634;
    public static class_1792 field_8643;
    public static class_1792 field_8725;
    public static class_1792 field_8802;
    public static class_1792 field_8833;
    public static class_1792 field_8895;
}
