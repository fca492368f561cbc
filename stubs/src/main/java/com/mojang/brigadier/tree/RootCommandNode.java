// Stand-in for Brigadier's RootCommandNode.
package com.mojang.brigadier.tree;

import java.util.Map;

public class RootCommandNode<S> extends CommandNode<S> {
    @Override public String getName() { return ""; }

    @Override public String consume(String input, Map<String, Object> arguments) { return null; }
}
