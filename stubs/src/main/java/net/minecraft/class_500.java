// Stand-in for Minecraft 1.21.11 (intermediary name class_500): MultiplayerScreen: a header layout with the title widget, and the server list.
package net.minecraft;

public class class_500 extends class_437 {
    private final class_8132 field_62178 = new class_8132();
    private final class_437 parent;

    public class_500(class_437 parent) { super(class_2561.method_43470("Play Multiplayer")); this.parent = parent; }

    public class_8132 layout() { return field_62178; }
    public class_644 method_2538() { return new class_644(); }

    @Override
    protected void method_25426() {
        method_37063(new class_7842(0, 0, field_22789, 9, title));
        // The server list (no servers saved here), between the header and the buttons.
        method_37063(new class_350<Object>(0, field_62178.headerHeight, field_22789, field_22790 - field_62178.headerHeight - 64) {});
        method_48640();
    }

    protected void method_48640() {
        for (class_364 child : method_25396()) if (child instanceof class_7842 widget) widget.method_46419((field_62178.headerHeight - 9) / 2);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
