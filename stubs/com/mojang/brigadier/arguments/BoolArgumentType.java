// Stand-in for Brigadier's com.mojang.brigadier.arguments.BoolArgumentType, not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    /** Reads an unquoted word, which must be exactly true or false. */
    @Override
    public Boolean parse(String token) throws CommandSyntaxException {
        // Brigadier also accepts a quoted true or false; here a quote ends the word, so a quoted
        // value fails as Expected bool.
        String word = token.substring(0, ArgumentType.unquotedLength(token));
        if (word.isEmpty()) {
            throw new CommandSyntaxException(Component.literal("Expected bool"));
        }
        if (!word.equals("true") && !word.equals("false")) {
            throw new CommandSyntaxException(Component.literal("Invalid bool, expected true or false but found '" + word + "'"));
        }
        if (word.length() < token.length()) {
            throw ArgumentType.trailingData();
        }
        return word.equals("true");
    }
}
