// Stand-in for Brigadier: com.mojang.brigadier.context.CommandContext, the source and parsed arguments of a command.
package com.mojang.brigadier.context;

import java.util.List;
import java.util.Map;

public class CommandContext<S> {

    private final S source;
    private final Map<String, Object> arguments;
    private final List<ParsedCommandNode<S>> nodes;

    public CommandContext(S source, Map<String, Object> arguments, List<ParsedCommandNode<S>> nodes) {
        this.source = source;
        this.arguments = Map.copyOf(arguments);
        this.nodes = List.copyOf(nodes);
    }

    public S getSource() {
        return source;
    }

    /** Throws IllegalArgumentException when the argument was not given or has another type. */
    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null)
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!clazz.isInstance(value))
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz);
        return clazz.cast(value);
    }

    /** The nodes from the command's own literal to the last one typed. */
    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }
}
