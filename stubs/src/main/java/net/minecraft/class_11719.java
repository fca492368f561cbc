// Stand-in for Minecraft 1.21.11 (intermediary name class_11719): only the members the mod calls.
package net.minecraft;

public interface class_11719 {

    public static final class class_11721 implements class_11719 {
        public class_11721(class_2960 a0) {}
    }
}
