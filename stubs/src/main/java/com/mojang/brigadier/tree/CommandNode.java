// Stand-in for Brigadier's CommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    public abstract String getName();

    /** Takes this node's part from the start of input, stores any argument, returns the rest or null. */
    public abstract String consume(String input, Map<String, Object> arguments);

    public CommandNode<S> getChild(String name) { return children.get(name); }

    public Collection<CommandNode<S>> children() { return children.values(); }

    public void addChild(CommandNode<S> node) { children.put(node.getName(), node); }

    public Command<S> getCommand() { return command; }

    public void setCommand(Command<S> command) { this.command = command; }
}
