// Stand-in for Minecraft 1.21.11 (intermediary name class_2558): only the members the mod calls.
package net.minecraft;

public interface class_2558 {

    public static final class class_10606 implements class_2558 {
        public class_10606(String a0) {}
    }
}
