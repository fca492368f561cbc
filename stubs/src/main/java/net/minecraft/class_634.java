// Stand-in for Minecraft 1.21.11 (intermediary name class_634): only the members the mod calls.
package net.minecraft;

import java.util.*;
import com.mojang.brigadier.CommandDispatcher;

public class class_634 {
    public class_640 method_2871(UUID a0) { throw new UnsupportedOperationException("class_634.method_2871: not in the stand-in"); }
    public CommandDispatcher<class_2172> method_2886() { throw new UnsupportedOperationException("class_634.method_2886: not in the stand-in"); }
    public void method_45730(String a0) {}
}
