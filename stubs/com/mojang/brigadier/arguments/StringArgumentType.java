// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType, not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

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

    @Override
    public String parse(String token) throws CommandSyntaxException {
        if (token.isEmpty()) {
            throw new CommandSyntaxException(Component.literal("Expected a string"));
        }
        return token;
    }

    @Override
    public boolean greedy() {
        return greedy;
    }
}
