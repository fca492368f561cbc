// Stand-in for Minecraft 1.21.11 (intermediary name class_1144): SoundManager. No sound device plays game sounds here: the sounds played are kept so the host can print them.
package net.minecraft;

import java.util.*;

public class class_1144 {
    public final List<class_1113> played = new ArrayList<>();

    public void method_4873(class_1113 sound) { played.add(sound); }
}
