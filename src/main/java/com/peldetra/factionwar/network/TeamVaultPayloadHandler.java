/*
 * Handles team vault traffic on the server. An open request sends the screen data, while a deposit
 * or withdrawal first changes FactionWarSavedData and then sends the same screen data with a
 * status key. Failures arrive as IllegalStateException messages, which mapExceptionToStatus turns
 * into a translation key shown both in chat and on the screen. sendVaultData rebuilds the whole
 * payload from saved data on each call.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.TeamId;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 团队金库网络处理器。
 */
public final class TeamVaultPayloadHandler {
    private TeamVaultPayloadHandler() {
    }

    public static void handleScreenDataRequest(RequestTeamVaultScreenDataPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        GuiActionLogger.info(player, "team.vault.open");
        sendVaultData(player, "factionwar.team.gui.vault_status.ready");
    }

    public static void handleVaultAction(TeamVaultActionPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        String statusKey = "factionwar.team.gui.vault_status.ready";
        try {
            // The action is matched case-sensitively. Any other string matches no case, so nothing
            // changes and the screen is resent with the ready status.
            switch (payload.action()) {
                case "DEPOSIT" -> {
                    data.depositToTeamVault(player.getUUID(), payload.amount(), player.getGameProfile().getName());
                    // The status key and the chat message are set only after the data call
                    // returns, so on a thrown failure the catch chooses both.
                    statusKey = "factionwar.team.gui.vault_status.deposited";
                    player.sendSystemMessage(Component.translatable("factionwar.team.vault.deposited", payload.amount()));
                }
                case "WITHDRAW" -> {
                    data.withdrawFromTeamVault(player.getUUID(), payload.amount(), player.getGameProfile().getName());
                    statusKey = "factionwar.team.gui.vault_status.withdrawn";
                    player.sendSystemMessage(Component.translatable("factionwar.team.vault.withdrawn", payload.amount()));
                }
            }
        } catch (IllegalStateException exception) {
            // Only IllegalStateException is caught. For example, "Insufficient team vault funds"
            // becomes vault_status.no_vault_funds.
            statusKey = mapExceptionToStatus(exception.getMessage());
            player.sendSystemMessage(Component.translatable(statusKey));
        }
        // This runs after a success, a caught failure or an unmatched action alike, so the screen
        // is refreshed with current balances.
        sendVaultData(player, statusKey);
    }

    private static void sendVaultData(ServerPlayer player, String statusKey) {
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        TeamId teamId = data.getTeam(player.getUUID()).orElse(null);
        // team is null when the player has no team and also when the team id has no stored record.
        // In either case the payload gets empty strings, a zero vault balance and no logs.
        FactionWarSavedData.StoredTeam team = teamId == null ? null : data.getStoredTeam(teamId).orElse(null);
        List<TeamVaultScreenDataPayload.LogEntry> logs = team == null
                ? List.of()
                : data.getTeamVaultLogs(teamId)
                .stream()
                .map(log -> new TeamVaultScreenDataPayload.LogEntry(
                        log.type(),
                        log.actorName(),
                        log.amount(),
                        log.timestampMillis(),
                        log.detail()
                ))
                .toList();
        PacketDistributor.sendToPlayer(player, new TeamVaultScreenDataPayload(
                team == null ? "" : team.faction().getTranslationKey(),
                team == null ? "" : team.name(),
                team == null ? "" : TeamPayloadHandler.resolvePlayerName(player.server, team.owner()),
                team != null && team.owner().equals(player.getUUID()),
                team == null ? 0 : team.vaultBalance(),
                teamId == null ? 0 : data.getTotalTeamTerritoryUpkeepCost(teamId),
                data.getBalance(player.getUUID()),
                statusKey,
                logs
        ));
    }

    /**
     * Maps messages by exact text. A null message and any unknown message fall back to
     * invalid_amount, the same key used for "Vault amount must be positive".
     */
    private static String mapExceptionToStatus(String message) {
        if (message == null) {
            return "factionwar.team.gui.vault_status.invalid_amount";
        }
        return switch (message) {
            case "Player is not in a team" -> "factionwar.team.gui.vault_status.no_team";
            case "Player is not the team owner" -> "factionwar.team.gui.vault_status.owner_only";
            case "Insufficient personal funds" -> "factionwar.team.gui.vault_status.no_personal_funds";
            case "Insufficient team vault funds" -> "factionwar.team.gui.vault_status.no_vault_funds";
            case "Vault amount must be positive" -> "factionwar.team.gui.vault_status.invalid_amount";
            default -> "factionwar.team.gui.vault_status.invalid_amount";
        };
    }
}
