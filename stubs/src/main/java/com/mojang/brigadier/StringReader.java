// Stand-in for Brigadier: com.mojang.brigadier.StringReader, a cursor over a typed command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringReader {

    private final String string;
    private int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Reads to the end of the line. */
    public String readRemaining() {
        String rest = getRemaining();
        cursor = string.length();
        return rest;
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Reads letters, digits and {@code _ - . +}; may read nothing. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek()))
            cursor++;
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '.'))
            cursor++;
        String number = string.substring(start, cursor);
        if (number.isEmpty())
            throw error("Expected integer");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            // These errors carry no input or cursor, unlike Brigadier, whose reader errors are
            // created with context so that the message shows where reading stopped.
            throw error("Invalid integer '" + number + "'");
        }
    }

    private static CommandSyntaxException error(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text)).create();
    }
}
