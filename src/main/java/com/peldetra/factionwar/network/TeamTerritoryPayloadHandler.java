/*
 * Serves the team territory screens on the server. List and detail requests are answered directly,
 * while settings updates and transfers first change FactionWarSavedData and then resend the detail
 * view. Each handler takes the sending player from the context, logs the action through
 * GuiActionLogger, and works on the saved data of that player's server. Update and transfer
 * failures arrive as IllegalStateException messages, which mapError turns into translation keys
 * used both in a chat message and as the detail payload's status. After a caught failure the
 * handlers still send one payload back, so the screen is refreshed with stored data.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TeamTerritoryPayloadHandler {
    private TeamTerritoryPayloadHandler() {
    }

    /**
     * The cast assumes the payload arrives server-bound, where the context player is a
     * ServerPlayer; nothing from the request payload itself is read here.
     */
    public static void handleListRequest(RequestTeamTerritoryListPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        GuiActionLogger.info(player, "team_territory.list");
        sendListPayload(player, "factionwar.team.gui.status.ready");
    }

    public static void handleDetailRequest(RequestTeamTerritoryDetailPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        GuiActionLogger.info(player, "team_territory.detail", payload.gridX() + "," + payload.gridZ());
        // Detail requests always carry the generic detail_ready status, and the coordinates are
        // used as sent. An unclaimed territory is answered by the unclaimed branch of
        // sendDetailPayload.
        sendDetailPayload(player, new TerritoryId(payload.gridX(), payload.gridZ()), "factionwar.team.gui.territory_status.detail_ready");
    }

    public static void handleUpdateSettings(UpdateTeamTerritorySettingsPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        TerritoryId territoryId = new TerritoryId(payload.gridX(), payload.gridZ());
        String statusKey = "factionwar.team.gui.territory_status.saved";
        GuiActionLogger.info(player, "team_territory.update", territoryId.asString());
        try {
            // Current settings are read first so the fields the GUI does not edit are carried over
            // unchanged from what is stored. These are the flag position, the capture radius and
            // the claim cost override.
            var currentSettings = data.getTerritorySettings(territoryId);
            data.updateTerritorySettings(player.getUUID(), territoryId, new FactionWarSavedData.TerritorySettings(
                    payload.accessRules().allowFactionBuild(),
                    payload.accessRules().allowFactionUseBlock(),
                    payload.defenseRules().defenseStartHour(),
                    payload.defenseRules().defenseEndHour(),
                    payload.defenseRules().defenseDeposit(),
                    currentSettings.defenseFlagX(),
                    currentSettings.defenseFlagZ(),
                    currentSettings.captureRadius(),
                    payload.defenseRules().displayName(),
                    currentSettings.claimCostOverride()
            ));
            // The success chat message runs only after updateTerritorySettings returns. If that
            // call throws, this line is skipped and the catch sends the mapped error instead.
            player.sendSystemMessage(Component.translatable("factionwar.team.gui.territory_saved", territoryId.asString()));
        } catch (IllegalStateException exception) {
            // Only IllegalStateException is caught, and its message selects the status through
            // mapError. For example, "Defense deposit cannot decrease" becomes
            // territory_status.deposit_locked.
            statusKey = mapError(exception.getMessage());
            GuiActionLogger.warn(player, "team_territory.update.failed", territoryId.asString() + " / " + exception.getMessage());
            player.sendSystemMessage(Component.translatable(statusKey));
        }
        // Both outcomes reach this point. The detail payload is rebuilt from saved data, so the
        // screen shows what was actually stored together with the saved or error status.
        GuiActionLogger.info(player, "team_territory.update.result", territoryId.asString() + " / " + statusKey);
        sendDetailPayload(player, territoryId, statusKey);
    }

    public static void handleTransferTerritory(TransferTeamTerritoryPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        TerritoryId territoryId = new TerritoryId(payload.gridX(), payload.gridZ());
        String statusKey = "factionwar.team.gui.territory_status.transferred";
        GuiActionLogger.info(player, "team_territory.transfer", territoryId.asString() + " / " + payload.targetTeamName());
        try {
            // An unclaimed territory fails here with exactly the text mapError recognises, so it
            // maps to territory_status.no_team rather than the default key.
            var claim = data.getTerritoryClaim(territoryId).orElseThrow(() -> new IllegalStateException("Territory is not claimed"));
            // The target is formed from the claim's own faction plus the typed team name, so the
            // client supplies only a name. For example, a claim owned by faction F and the name
            // "Beta" yield TeamId(F, "Beta").
            TeamId targetTeamId = new TeamId(claim.owningFaction(), payload.targetTeamName());
            // mapError has dedicated keys for four failure messages: a non-owner caller, an active
            // war, a missing target team and a target in another faction.
            data.transferTerritory(player.getUUID(), territoryId, targetTeamId);
            player.sendSystemMessage(Component.translatable("factionwar.team.gui.territory_transferred", territoryId.asString(), payload.targetTeamName()));
        } catch (IllegalStateException exception) {
            statusKey = mapError(exception.getMessage());
            GuiActionLogger.warn(player, "team_territory.transfer.failed", territoryId.asString() + " / " + exception.getMessage());
            player.sendSystemMessage(Component.translatable(statusKey));
        }
        GuiActionLogger.info(player, "team_territory.transfer.result", territoryId.asString() + " / " + statusKey);
        // As on the update path, the detail view is resent after a failure too; after a successful
        // transfer it is read from the updated saved data.
        sendDetailPayload(player, territoryId, statusKey);
    }

    /**
     * Builds the list payload from the player's current team; the given statusKey is used only
     * when the player has a team.
     */
    private static void sendListPayload(ServerPlayer player, String statusKey) {
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        TeamId teamId = data.getTeam(player.getUUID()).orElse(null);
        // A player without a team gets empty team and leader names, the no_team status in place of
        // the requested one, and an empty territory list.
        if (teamId == null) {
            PacketDistributor.sendToPlayer(player, new TeamTerritoryListPayload("", "", "factionwar.team.gui.territory_status.no_team", List.of()));
            return;
        }
        // A team id with no stored team record still lists its claims; only the leader name falls
        // back to an empty string.
        FactionWarSavedData.StoredTeam team = data.getStoredTeam(teamId).orElse(null);
        List<TeamTerritoryListPayload.Entry> territories = data.getClaimsForTeam(teamId).stream()
                .map(claim -> new TeamTerritoryListPayload.Entry(
                        claim.territoryId().gridX(),
                        claim.territoryId().gridZ(),
                        data.getTerritoryDisplayName(claim.territoryId()),
                        data.getTerritoryWar(claim.territoryId()).isPresent(),
                        data.getTerritoryUpkeepCost(claim.territoryId())
                ))
                .toList();
        PacketDistributor.sendToPlayer(player, new TeamTerritoryListPayload(
                teamId.name(),
                team == null ? "" : TeamPayloadHandler.resolvePlayerName(player.server, team.owner()),
                statusKey,
                territories
        ));
    }

    private static void sendDetailPayload(ServerPlayer player, TerritoryId territoryId, String statusKey) {
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        TerritoryClaim claim = data.getTerritoryClaim(territoryId).orElse(null);
        // Unclaimed territories get a fixed reply. The caller's statusKey is replaced by
        // error.team_not_found, both access flags are false, the defense hours are 20 and 22, and
        // the transfer section is empty. Only the upkeep cost and the defense deposit come from
        // saved data.
        if (claim == null) {
            PacketDistributor.sendToPlayer(player, new TeamTerritoryDetailPayload(
                    new TeamTerritoryDetailPayload.TerritoryInfo(territoryId.gridX(), territoryId.gridZ(), territoryId.asString(), false, data.getTerritoryUpkeepCost(territoryId)),
                    new TeamTerritoryDetailPayload.AccessInfo(false, false),
                    new TeamTerritoryDetailPayload.DefenseInfo(20, 22, data.getTerritorySettings(territoryId).defenseDeposit()),
                    new TeamTerritoryDetailPayload.TransferInfo("", List.of()),
                    "factionwar.team.gui.error.team_not_found"
            ));
            return;
        }
        var settings = data.getTerritorySettings(territoryId);
        // Transfer candidates are the faction's other teams, and the owning team is dropped by a
        // case-insensitive name match. For example, an owner named "Alpha" also removes a stored
        // team named "alpha".
        List<String> sameFactionTeams = data.getTeamsForFaction(claim.owningFaction()).stream()
                .map(FactionWarSavedData.StoredTeam::name)
                .filter(name -> !name.equalsIgnoreCase(claim.owningTeam().name()))
                .toList();
        PacketDistributor.sendToPlayer(player, new TeamTerritoryDetailPayload(
                new TeamTerritoryDetailPayload.TerritoryInfo(
                        territoryId.gridX(),
                        territoryId.gridZ(),
                        data.getTerritoryDisplayName(territoryId),
                        data.getTerritoryWar(territoryId).isPresent(),
                        data.getTerritoryUpkeepCost(territoryId)
                ),
                new TeamTerritoryDetailPayload.AccessInfo(settings.allowFactionBuild(), settings.allowFactionUseBlock()),
                new TeamTerritoryDetailPayload.DefenseInfo(settings.defenseStartHour(), settings.defenseEndHour(), settings.defenseDeposit()),
                new TeamTerritoryDetailPayload.TransferInfo(claim.owningTeam().name(), sameFactionTeams),
                statusKey
        ));
    }

    /**
     * Maps an exception message to a translation key by exact, case-sensitive text. A null message
     * and any unrecognised text both give error.team_not_found, so a new failure message needs its
     * own case here to get a distinct key.
     */
    private static String mapError(String message) {
        if (message == null) {
            return "factionwar.team.gui.error.team_not_found";
        }
        return switch (message) {
            case "Player is not the team owner" -> "factionwar.team.gui.error.owner_only";
            case "Defense deposit cannot decrease" -> "factionwar.team.gui.territory_status.deposit_locked";
            case "Defense window too large" -> "factionwar.team.gui.territory_status.defense_window_too_large";
            case "Territory is not claimed" -> "factionwar.team.gui.territory_status.no_team";
            case "Territory war is active" -> "factionwar.team.gui.territory_status.locked_war";
            case "Target team does not exist" -> "factionwar.team.gui.status.team_not_found";
            case "Target team must be in the same faction" -> "factionwar.team.gui.territory_status.transfer_invalid_target";
            default -> "factionwar.team.gui.error.team_not_found";
        };
    }
}
