// Stand-in for Brigadier: com.mojang.brigadier.tree.CommandNode, a node of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {

    private final String name;
    private final Predicate<S> requirement;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    protected CommandNode(String name, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** Children in the order they were added. */
    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** A child with a name already present is merged into the present one. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> present = children.get(node.getName());
        if (present == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null)
            present.command = node.getCommand();
        for (CommandNode<S> grandChild : node.getChildren())
            present.addChild(grandChild);
    }

    /**
     * Prints forms such as LiteralCommandNode<plot>, unlike Brigadier, whose literal and argument
     * nodes print forms such as <literal plot>.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "<" + name + ">";
    }
}
