/*
 * Shared permission predicates for the command trees in this package.
 */
package com.peldetra.factionwar.command;

import net.minecraft.commands.CommandSourceStack;

final class CommandAccess {
    private static final int ADMIN_PERMISSION_LEVEL = 2;

    private CommandAccess() {
    }

    static boolean isUser(CommandSourceStack source) {
        // True for any source with an entity, so the server console and command blocks are
        // excluded. Non-player entities pass this check and are stopped later by
        // getPlayerOrException or getPlayer.
        return source.getEntity() != null;
    }

    static boolean isAdmin(CommandSourceStack source) {
        return source.hasPermission(ADMIN_PERMISSION_LEVEL);
    }
}
