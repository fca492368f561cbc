// Stand-in for Minecraft 1.21.11 (intermediary name class_1922): only the members the mod calls.
package net.minecraft;

public interface class_1922 {
    class_3965 method_17742(class_3959 a0);
}
