// Stand-in for Minecraft 1.21.11 (intermediary name class_638): ClientWorld: the world the host builds, and its players.
package net.minecraft;

import java.util.*;

public class class_638 extends class_1937 {
    public static class_2561 field_61021;

    public class_638(class_2680 air, int radius, int bottom, int top) { super(air, radius, bottom, top); }

    public List<class_742> method_18456() { return entities.stream().filter(e -> e instanceof class_742).map(e -> (class_742) e).toList(); }
    public class_631 method_2935() { return new class_631(this); }
}
