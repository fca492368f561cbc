// Stand-in for Minecraft 1.21.11 (intermediary name class_1011): only the members the mod calls.
package net.minecraft;

import java.nio.file.Path;

public final class class_1011 implements AutoCloseable {
    public static class_1011 method_49277(byte[] a0) { throw new UnsupportedOperationException("class_1011.method_49277: not in the stand-in"); }
    public void close() {}
    public int method_4307() { throw new UnsupportedOperationException("class_1011.method_4307: not in the stand-in"); }
    public void method_4314(Path a0) {}
    public int method_4323() { throw new UnsupportedOperationException("class_1011.method_4323: not in the stand-in"); }
}
