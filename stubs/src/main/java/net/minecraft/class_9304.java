// Stand-in for Minecraft 1.21.11 (intermediary name class_9304): only the members the mod calls.
package net.minecraft;

import java.util.*;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

public final class class_9304 {
    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { throw new UnsupportedOperationException("class_9304.method_57539: not in the stand-in"); }
}
