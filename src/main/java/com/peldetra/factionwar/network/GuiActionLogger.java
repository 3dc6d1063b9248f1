/*
 * Writes one-line "[GUI]" log entries through FactionWar.LOGGER. Each entry gives the player's
 * profile name and UUID, an action and, in the three-argument forms, a detail, at info or warn
 * level. The class is package-private, so only classes in this network package can call it.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.FactionWar;

import net.minecraft.server.level.ServerPlayer;

final class GuiActionLogger {
    private GuiActionLogger() {
    }

    static void info(ServerPlayer player, String action) {
        FactionWar.LOGGER.info("[GUI] player={} uuid={} action={}",
            player.getGameProfile().getName(),
            player.getUUID(),
            action);
    }

    static void info(ServerPlayer player, String action, String detail) {
        FactionWar.LOGGER.info("[GUI] player={} uuid={} action={} detail={}",
            player.getGameProfile().getName(),
            player.getUUID(),
            action,
            sanitize(detail));
    }

    static void warn(ServerPlayer player, String action, String detail) {
        FactionWar.LOGGER.warn("[GUI] player={} uuid={} action={} detail={}",
            player.getGameProfile().getName(),
            player.getUUID(),
            action,
            sanitize(detail));
    }

    /**
     * A null or blank detail is logged as "-". Line breaks become spaces so the entry stays on one
     * log line, e.g. "a\nb" becomes "a b".
     */
    private static String sanitize(String detail) {
        if (detail == null || detail.isBlank()) {
            return "-";
        }
        return detail.replace('\n', ' ').replace('\r', ' ');
    }
}
