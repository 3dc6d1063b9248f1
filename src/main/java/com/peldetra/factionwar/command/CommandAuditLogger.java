/*
 * Writes one-line command audit entries in a fixed key=value format, giving the player's name and
 * UUID, at info or warn level.
 */
package com.peldetra.factionwar.command;

import com.peldetra.factionwar.FactionWar;

import net.minecraft.server.level.ServerPlayer;

final class CommandAuditLogger {
    private CommandAuditLogger() {
    }

    static void info(ServerPlayer player, String action, String detail) {
        FactionWar.LOGGER.info(
                "[CMD] player={} uuid={} action={} detail={}",
                player.getGameProfile().getName(),
                player.getUUID(),
                action,
                sanitize(detail)
        );
    }

    static void warn(ServerPlayer player, String action, String detail) {
        FactionWar.LOGGER.warn(
                "[CMD] player={} uuid={} action={} detail={}",
                player.getGameProfile().getName(),
                player.getUUID(),
                action,
                sanitize(detail)
        );
    }

    /**
     * A null or blank detail becomes "-" so the field is never empty. Carriage returns and line
     * feeds become spaces so an entry never spans several log lines.
     */
    private static String sanitize(String detail) {
        if (detail == null || detail.isBlank()) {
            return "-";
        }
        return detail.replace('\n', ' ').replace('\r', ' ');
    }
}
