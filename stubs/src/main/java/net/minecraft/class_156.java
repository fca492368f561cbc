// Stand-in for Minecraft 1.21.11 (intermediary name class_156): only the members the mod calls.
package net.minecraft;

import java.net.URI;

public class class_156 {
    public static class_156.class_8020 method_668() { throw new UnsupportedOperationException("class_156.method_668: not in the stand-in"); }

    public static class class_8020 {
        public void method_673(URI a0) {}
    }
}
