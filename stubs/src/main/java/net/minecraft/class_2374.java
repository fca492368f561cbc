// Stand-in for Minecraft 1.21.11 (intermediary name class_2374): Position.
package net.minecraft;

public interface class_2374 {
    double method_10216();
    double method_10214();
    double method_10215();
}
