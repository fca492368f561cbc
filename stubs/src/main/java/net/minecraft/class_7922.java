// Stand-in for Minecraft 1.21.11 (intermediary name class_7922): only the members the mod calls.
package net.minecraft;

import java.util.stream.*;

public interface class_7922<T> extends Iterable<T> {
    Stream<T> method_10220();
    class_2960 method_10221(T a0);
}
