// Stand-in for Minecraft 1.21.11 (intermediary name class_403): NoticeScreen: a message and a button that runs the given action.
package net.minecraft;

public class class_403 extends class_437 {
    private final Runnable action;
    private final class_2561 message;

    public class_403(Runnable action, class_2561 title, class_2561 message) { super(title); this.action = action; this.message = message; }

    @Override
    protected void method_25426() {
        method_37063(new class_7842(0, 60, field_22789, 9, message));
        method_37063(class_4185.method_46430(class_2561.method_43470("Proceed"), b -> action.run()).method_46434(field_22789 / 2 - 100, 120, 200, 20).method_46431());
    }
}
