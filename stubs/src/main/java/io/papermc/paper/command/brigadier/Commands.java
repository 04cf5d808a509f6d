// Stand-in for the Paper API: io.papermc.paper.command.brigadier.Commands, builds and registers Brigadier commands.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface Commands {

    static LiteralArgumentBuilder<CommandSourceStack> literal(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> argumentType) {
        return RequiredArgumentBuilder.argument(name, argumentType);
    }

    /** Registers the command under its name and each free alias; returns the labels it got. */
    Set<String> register(LiteralCommandNode<CommandSourceStack> node, String description, Collection<String> aliases);

    default Set<String> register(LiteralCommandNode<CommandSourceStack> node, String description) {
        return register(node, description, List.of());
    }
}
