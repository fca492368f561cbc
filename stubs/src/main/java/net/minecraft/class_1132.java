// Stand-in for Minecraft 1.21.11 (intermediary name class_1132): only the members the mod calls.
package net.minecraft;

import java.util.concurrent.*;

public class class_1132 implements Executor {
    public void execute(Runnable a0) {}
    public class_3324 method_3760() { throw new UnsupportedOperationException("class_1132.method_3760: not in the stand-in"); }
    public long method_54834() { throw new UnsupportedOperationException("class_1132.method_54834: not in the stand-in"); }
}
