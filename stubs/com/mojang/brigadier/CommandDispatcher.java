// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher, not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;

public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    private static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    /** Parses the line (a leading '/' is skipped) down the tree and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Brigadier itself parses the line as given, so a leading '/' would not match a literal
        // there.
        String line = input.startsWith("/") ? input.substring(1) : input;
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        int pos = 0;
        while (pos < line.length()) {
            if (node != root) {
                if (line.charAt(pos) != ' ') {
                    throw error("Expected whitespace to end one argument, but found trailing data", line, pos);
                }
                pos++;
            }
            ArgumentBuilder<S, ?> next = null;
            List<CommandSyntaxException> failures = new ArrayList<>();
            for (ArgumentBuilder<S, ?> child : candidates(node, line, pos, source)) {
                int end = child.end(line, pos);
                try {
                    Object value = child.parse(line.substring(pos, end));
                    if (value != null) {
                        arguments.put(child.getName(), value);
                    }
                    // The first child that reads its token wins and is never revisited, whereas
                    // Brigadier parses every candidate further and keeps the best result.
                    next = child;
                    pos = end;
                    break;
                } catch (CommandSyntaxException e) {
                    failures.add(e);
                }
            }
            if (next == null) {
                throw failures.size() == 1 ? failures.get(0) : error(node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT, line, pos);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw error(UNKNOWN_COMMAND, line, pos);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * A literal matching the next word is the only candidate, and none if its requirement fails;
     * otherwise the argument children whose requirement passes.
     */
    private List<ArgumentBuilder<S, ?>> candidates(ArgumentBuilder<S, ?> node, String line, int pos, S source) {
        List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (child instanceof LiteralArgumentBuilder) {
                if (line.substring(pos, child.end(line, pos)).equals(child.getName())) {
                    return child.getRequirement().test(source) ? List.of(child) : List.of();
                }
            } else if (child.getRequirement().test(source)) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private static CommandSyntaxException error(String text, String line, int pos) {
        // Brigadier keeps the cursor separate and shows at most ten characters before the marker
        // and nothing after it; here the whole line goes into the text.
        return new CommandSyntaxException(Component.literal(text + ": " + line.substring(0, pos) + "<--[HERE]" + line.substring(pos)));
    }
}
