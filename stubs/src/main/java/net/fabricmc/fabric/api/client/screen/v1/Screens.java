// Stand-in for Fabric API's Screens: a live view of the screen's buttons; adding one adds a child.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.List;
import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private Screens() {}

    public static List<class_339> getButtons(class_437 screen) {
        return new AbstractList<>() {
            private List<class_339> now() {
                return screen.method_25396().stream().filter(c -> c instanceof class_339).map(c -> (class_339) c).toList();
            }
            @Override public class_339 get(int i) { return now().get(i); }
            @Override public int size() { return now().size(); }
            @Override public void add(int i, class_339 button) { screen.method_37063(button); }
        };
    }
}
