// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType, not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * There is no quotable string() type, unlike Brigadier's StringArgumentType.
 */
public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** A word is read unquoted, so a character outside letters, digits and _ - . + ends it early. */
    @Override
    public String parse(String token) throws CommandSyntaxException {
        if (!greedy && ArgumentType.unquotedLength(token) < token.length()) {
            throw ArgumentType.trailingData();
        }
        return token;
    }

    @Override
    public boolean greedy() {
        return greedy;
    }
}
