// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException, not the real class.
package com.mojang.brigadier.exceptions;

import net.minecraft.network.chat.Component;

public class CommandSyntaxException extends Exception {
    private final Component message;

    public CommandSyntaxException(Component message) {
        super(null, null, false, false);
        this.message = message;
    }

    public Component getRawMessage() {
        return message;
    }

    /**
     * Brigadier appends the cursor position and context; here only the text is returned.
     */
    @Override
    public String getMessage() {
        return message.getString();
    }
}
