// Stand-in for Brigadier's com.mojang.brigadier.arguments.IntegerArgumentType, not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    /**
     * Only a minimum is kept here; Brigadier's IntegerArgumentType also checks a maximum.
     */
    private final int minimum;

    private IntegerArgumentType(int minimum) {
        this.minimum = minimum;
    }

    public static IntegerArgumentType integer(int min) {
        return new IntegerArgumentType(min);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    /** Reads the leading digits, '-' and '.'; anything after them is trailing data. */
    @Override
    public Integer parse(String token) throws CommandSyntaxException {
        int length = 0;
        while (length < token.length() && ("0123456789-.".indexOf(token.charAt(length)) >= 0)) {
            length++;
        }
        String number = token.substring(0, length);
        if (number.isEmpty()) {
            throw new CommandSyntaxException(Component.literal("Expected integer"));
        }
        int value;
        try {
            value = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException(Component.literal("Invalid integer '" + number + "'"));
        }
        if (value < minimum) {
            throw new CommandSyntaxException(Component.literal("Integer must not be less than " + minimum + ", found " + value));
        }
        if (length < token.length()) {
            throw ArgumentType.trailingData();
        }
        return value;
    }
}
