// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType, not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

/**
 * Brigadier's ArgumentType parses a StringReader and has no greedy method.
 */
public interface ArgumentType<T> {
    /** Reads one argument from its token (one word, or the rest of the line when greedy). */
    T parse(String token) throws CommandSyntaxException;

    default boolean greedy() {
        return false;
    }

    /** How much of the token an unquoted read takes: letters, digits and _ - . + only. */
    static int unquotedLength(String token) {
        int length = 0;
        while (length < token.length() && isAllowedInUnquotedString(token.charAt(length))) {
            length++;
        }
        return length;
    }

    private static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** The error for an argument followed by characters it cannot read, such as "5x" for an integer. */
    static CommandSyntaxException trailingData() {
        return new CommandSyntaxException(Component.literal("Expected whitespace to end one argument, but found trailing data"));
    }
}
