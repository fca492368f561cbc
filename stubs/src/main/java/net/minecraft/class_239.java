// Stand-in for Minecraft 1.21.11 (intermediary name class_239): only the members the mod calls.
package net.minecraft;

public abstract class class_239 {
    public class_239.class_240 method_17783() { throw new UnsupportedOperationException("class_239.method_17783: not in the stand-in"); }
    public class_243 method_17784() { throw new UnsupportedOperationException("class_239.method_17784: not in the stand-in"); }

    public static enum class_240 {
        field_1332, field_1333;
    }
}
