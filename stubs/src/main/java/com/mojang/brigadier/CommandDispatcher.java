// Stand-in for brigadier's com.mojang.brigadier.CommandDispatcher: holds the command tree, parses and executes input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    // Registering a literal that already exists merges the two trees.
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source));
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    /**
     * Runs the single command reached; brigadier's execute also follows redirects and forks, which
     * nodes of this stub cannot carry.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw new CommandSyntaxException(parse.getContext().getNodes().isEmpty() ? UNKNOWN : "Incorrect argument for command", reader);
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) throw new CommandSyntaxException(UNKNOWN, reader);
        return command.run(parse.getContext().build(reader.getString()));
    }

    // Tries every usable child that fits the next token, descends past single spaces, and keeps the best outcome.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> found = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(context.getSource())) continue; // refused nodes do not exist for this source
            StringReader reader = new StringReader(original);
            CommandContextBuilder<S> sub = context.copy();
            // Only CommandSyntaxException is caught; brigadier also turns a RuntimeException from
            // parse into a parse error for that child.
            try {
                child.parse(reader, sub);
                if (reader.canRead() && reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            // Brigadier records the node, with its input range, inside child.parse; this stub
            // records it here without a range.
            sub.withNode(child).withCommand(child.getCommand());
            if (reader.canRead(2)) {
                reader.skip();
                found.add(parseNodes(child, reader, sub));
            } else {
                found.add(new ParseResults<>(sub, reader, Map.of()));
            }
        }
        if (found.isEmpty()) return new ParseResults<>(context, original, errors);
        // Prefer an outcome that consumed all input, then one without errors.
        found.sort(Comparator.comparing((ParseResults<S> r) -> r.getReader().canRead())
            .thenComparing(r -> !r.getExceptions().isEmpty()));
        return found.getFirst();
    }
}
