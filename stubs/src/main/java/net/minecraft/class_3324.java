// Stand-in for Minecraft 1.21.11 (intermediary name class_3324): only the members the mod calls.
package net.minecraft;

import java.util.*;

public class class_3324 {
    public class_3222 method_14602(UUID a0) { throw new UnsupportedOperationException("class_3324.method_14602: not in the stand-in"); }
}
