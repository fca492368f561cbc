// Stand-in for Minecraft 1.21.11 (intermediary name class_338): ChatHud: the chat lines, in order; the host prints the new ones.
package net.minecraft;

import java.util.*;

public class class_338 {
    public final List<String> messages = new ArrayList<>();

    public void method_1812(class_2561 message) { messages.add(message.getString()); }
}
