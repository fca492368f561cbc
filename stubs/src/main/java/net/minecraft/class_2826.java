// Stand-in for Minecraft 1.21.11 (intermediary name class_2826): only the members the mod calls.
package net.minecraft;

import java.util.function.*;

public class class_2826 {
    public class_2680 method_12254(int a0, int a1, int a2) { throw new UnsupportedOperationException("class_2826.method_12254: not in the stand-in"); }
    public boolean method_19523(Predicate<class_2680> a0) { throw new UnsupportedOperationException("class_2826.method_19523: not in the stand-in"); }
}
