// Stand-in for brigadier's com.mojang.brigadier.arguments.LongArgumentType: a long argument with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private final long min;

    private LongArgumentType(long min) {
        this.min = min;
    }

    /**
     * Lower bound only; brigadier also has longArg() and longArg(min, max), which checks an upper
     * limit too.
     */
    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long value = reader.readLong();
        if (value < min) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Long must not be less than " + min + ", found " + value, reader);
        }
        return value;
    }
}
