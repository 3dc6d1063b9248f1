// Stand-in for Brigadier's com.mojang.brigadier.exceptions.SimpleCommandExceptionType, not the real class.
package com.mojang.brigadier.exceptions;

import net.minecraft.network.chat.Component;

public class SimpleCommandExceptionType {
    private final Component message;

    public SimpleCommandExceptionType(Component message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(message);
    }
}
