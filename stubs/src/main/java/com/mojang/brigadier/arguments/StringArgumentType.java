// Stand-in for Brigadier's StringArgumentType (word and greedy string).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return new StringArgumentType(false); }

    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public int length(String input) {
        if (greedy) return input.length();
        // A word here ends only at a space; Brigadier's also ends at other symbols.
        int end = input.indexOf(' ');
        return end < 0 ? input.length() : end;
    }
}
