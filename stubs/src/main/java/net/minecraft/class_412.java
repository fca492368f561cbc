// Stand-in for Minecraft 1.21.11 (intermediary name class_412): ConnectScreen. No game server is rebuilt: connecting shows this screen and remembers the entry.
package net.minecraft;

public class class_412 extends class_437 {
    private class_412() { super(class_2561.method_43470("Connecting to the server...")); }

    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 entry, boolean quickPlay, class_9112 cookies) {
        client.serverEntry = entry;
        client.method_1507(new class_412());
    }
}
