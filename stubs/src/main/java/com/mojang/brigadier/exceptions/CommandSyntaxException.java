// Stand-in for Brigadier: com.mojang.brigadier.exceptions.CommandSyntaxException, a command error the sender is told.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {

    private final CommandExceptionType type;
    private final Message message;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        // Like Brigadier's, these carry no stack trace: they are answers, not faults.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
    }

    public Message getRawMessage() {
        return message;
    }
}
