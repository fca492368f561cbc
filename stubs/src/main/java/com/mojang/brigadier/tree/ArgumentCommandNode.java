// Stand-in for Brigadier's ArgumentCommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.arguments.ArgumentType;
import java.util.Map;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type) { this.name = name; this.type = type; }

    @Override public String getName() { return name; }

    @Override
    public String consume(String input, Map<String, Object> arguments) {
        int length = type.length(input);
        if (length == 0) return null;
        // Stores the raw text; Brigadier stores what the type's parse returns.
        arguments.put(name, input.substring(0, length));
        return input.substring(length);
    }
}
