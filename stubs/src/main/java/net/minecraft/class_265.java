// Stand-in for Minecraft 1.21.11 (intermediary name class_265): only the members the mod calls.
package net.minecraft;

import java.util.*;

public abstract class class_265 {
    public List<class_238> method_1090() { throw new UnsupportedOperationException("class_265.method_1090: not in the stand-in"); }
    public boolean method_1110() { throw new UnsupportedOperationException("class_265.method_1110: not in the stand-in"); }
}
