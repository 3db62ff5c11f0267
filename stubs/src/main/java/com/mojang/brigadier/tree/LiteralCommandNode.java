// Stand-in for brigadier's com.mojang.brigadier.tree.LiteralCommandNode: a node matching one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
        int end = reader.getCursor() + getName().length();
        String input = reader.getString();
        if (!reader.getRemaining().startsWith(getName()) || end < input.length() && input.charAt(end) != ' ')
            throw new CommandSyntaxException("Expected literal " + getName(), reader);
        // Only the cursor moves; brigadier's node also adds itself and its range to the context.
        reader.setCursor(end);
    }
}
