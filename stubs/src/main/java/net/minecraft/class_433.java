// Stand-in for Minecraft 1.21.11 (intermediary name class_433): GameMenuScreen (the pause menu), with its
// "Back to Game" and "Disconnect" buttons.
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) { super(class_2561.method_43470("Game Menu")); this.showMenu = showMenu; }

    public boolean method_53558() { return showMenu; }

    @Override
    protected void method_25426() {
        if (!showMenu) return;
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), b -> method_25419()).method_46434(field_22789 / 2 - 102, 24, 204, 20).method_46431());
        // Leaves the world for the title screen, as the game's own button does.
        method_37063(class_4185.method_46430(class_2561.method_43470("Disconnect"), b -> field_22787.method_73360(class_2561.method_43470("Disconnected"))).method_46434(field_22789 / 2 - 102, 120, 204, 20).method_46431());
    }
}
