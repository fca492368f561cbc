// Stand-in for Minecraft 1.21.11 (intermediary name class_433): GameMenuScreen (the pause menu).
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) { super(class_2561.method_43470("Game Menu")); this.showMenu = showMenu; }

    public boolean method_53558() { return showMenu; }
}
