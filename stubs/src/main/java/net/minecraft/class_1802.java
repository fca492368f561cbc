// Stand-in for Minecraft 1.21.11 (intermediary name class_1802): Items: the items the mod names, and air.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8162 = new class_1792("Air");
    /**
     * Most items here get no name (null), while each of the game's items has a translated name.
     */
    public static final class_1792 field_16539 = new class_1792();
    public static final class_1792 field_20390 = new class_1792();
    public static final class_1792 field_27063 = new class_1792();
    public static final class_1792 field_27070 = new class_1792();
    public static final class_1792 field_49814 = new class_1792("Mace");
    public static final class_1792 field_8058 = new class_1792();
    public static final class_1792 field_8077 = new class_1792();
    public static final class_1792 field_8106 = new class_1792();
    public static final class_1792 field_8107 = new class_1792();
    public static final class_1792 field_8251 = new class_1792();
    public static final class_1792 field_8285 = new class_1792();
    public static final class_1792 field_8288 = new class_1792("Totem of Undying");
    public static final class_1792 field_8361 = new class_1792();
    public static final class_1792 field_8377 = new class_1792();
    public static final class_1792 field_8449 = new class_1792();
    public static final class_1792 field_8463 = new class_1792();
    public static final class_1792 field_8465 = new class_1792();
    public static final class_1792 field_8529 = new class_1792();
    public static final class_1792 field_8557 = new class_1792();
    public static final class_1792 field_8575 = new class_1792();
    public static final class_1792 field_8634 = new class_1792();
    public static final class_1792 field_8643 = new class_1792();
    public static final class_1792 field_8725 = new class_1792();
    public static final class_1792 field_8802 = new class_1792("Diamond Sword");
    public static final class_1792 field_8833 = new class_1792();
    public static final class_1792 field_8895 = new class_1792();
}
