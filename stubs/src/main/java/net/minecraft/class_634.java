// Stand-in for Minecraft 1.21.11 (intermediary name class_634): ClientPlayNetworkHandler: the connection to the
// small world's server, which runs in this process: the player list, the server's command tree (the player
// may use /gamemode and /tp, as an operator) and commands sent to it, answered in chat as the server does.
package net.minecraft;

import java.util.*;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_634 {
    private final class_310 client;
    private final CommandDispatcher<class_2172> commands = new CommandDispatcher<>();

    public class_634(class_310 client) {
        this.client = client;
        LiteralArgumentBuilder<class_2172> gamemode = LiteralArgumentBuilder.literal("gamemode");
        for (class_1934 mode : class_1934.values())
            gamemode.then(LiteralArgumentBuilder.<class_2172>literal(mode.method_8381()).executes(c -> {
                client.field_1761.mode = mode;
                feedback("Set own game mode to " + Character.toUpperCase(mode.method_8381().charAt(0)) + mode.method_8381().substring(1) + " Mode");
                return 1;
            }));
        commands.register(gamemode);
        commands.register(LiteralArgumentBuilder.<class_2172>literal("tp").then(LiteralArgumentBuilder.<class_2172>literal("@s")
                .then(coordinate("x").then(coordinate("y").then(coordinate("z").executes(c -> {
                    double x = Double.parseDouble(StringArgumentType.getString(c, "x")), y = Double.parseDouble(StringArgumentType.getString(c, "y")), z = Double.parseDouble(StringArgumentType.getString(c, "z"));
                    client.field_1724.method_5814(x, y, z);
                    client.field_1724.method_18799(class_243.field_1353);
                    feedback(String.format(Locale.ROOT, "Teleported %s to %.2f, %.2f, %.2f", client.field_1724.method_5477().getString(), x, y, z));
                    return 1;
                }))))));
    }

    private static RequiredArgumentBuilder<class_2172, String> coordinate(String name) { return RequiredArgumentBuilder.argument(name, StringArgumentType.word()); }

    private void feedback(String text) { client.field_1705.method_1743().method_1812(class_2561.method_43470(text)); }

    /** Everyone in the world is on the player list; the server is in this process, so no delay is measured. */
    public class_640 method_2871(UUID id) {
        for (class_1297 e : client.field_1687.entities()) if (e instanceof class_1657 && e.method_5667().equals(id)) return new class_640(0);
        return null;
    }
    public CommandDispatcher<class_2172> method_2886() { return commands; }
    public void method_45730(String command) {
        try { commands.execute(command, new class_2172() {}); }
        catch (CommandSyntaxException e) { feedback(e.getMessage()); }
    }
}
