// Stand-in for Brigadier's CommandContext: the parsed arguments.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final Map<String, Object> arguments;

    public CommandContext(Map<String, Object> arguments) { this.arguments = arguments; }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // A wrong type throws ClassCastException here; Brigadier throws IllegalArgumentException.
        return type.cast(value);
    }
}
