// Stand-in for Brigadier: com.mojang.brigadier.arguments.StringArgumentType, a word or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {

    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** Letters, digits and {@code _ - . +}. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** Everything up to the end of the line, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        return greedy ? reader.readRemaining() : reader.readUnquotedString();
    }
}
