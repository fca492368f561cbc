// Stand-in for Minecraft 1.21.11 (intermediary name class_638): only the members the mod calls.
package net.minecraft;

import java.util.*;

public class class_638 extends class_1937 {
    public static class_2561 field_61021;
    public List<class_742> method_18456() { throw new UnsupportedOperationException("class_638.method_18456: not in the stand-in"); }
    public class_631 method_2935() { throw new UnsupportedOperationException("class_638.method_2935: not in the stand-in"); }
}
