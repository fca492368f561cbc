// Stand-in for Brigadier's LiteralCommandNode: matches its literal as a whole word.
package com.mojang.brigadier.tree;

import java.util.Map;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal) { this.literal = literal; }

    @Override public String getName() { return literal; }

    @Override
    public String consume(String input, Map<String, Object> arguments) {
        if (!input.startsWith(literal)) return null;
        String rest = input.substring(literal.length());
        return rest.isEmpty() || rest.charAt(0) == ' ' ? rest : null;
    }
}
