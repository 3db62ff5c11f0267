// Stand-in for brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a parse or command error with its message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String input; // null when the error is not tied to a place in the input
    private final int cursor;

    public CommandSyntaxException(String message) {
        super(message);
        this.input = null;
        this.cursor = -1;
    }

    public CommandSyntaxException(String message, StringReader reader) {
        super(message);
        this.input = reader.getString();
        this.cursor = reader.getCursor();
    }

    // The message, followed by up to ten characters of input before the failing position.
    @Override
    public String getMessage() {
        if (input == null) return super.getMessage();
        int from = Math.max(0, cursor - 10);
        return super.getMessage() + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, cursor) + "<--[HERE]";
    }
}
