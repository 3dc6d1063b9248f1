/*
 * Answers a client's request for its team's war list by reading the saved faction war data and
 * sending back one TeamWarListPayload. handleListRequest logs the action and delegates to
 * sendListPayload. That method resolves the player's team, turns each of the team's wars into an
 * entry through toEntry, and picks the status key.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryWar;
import com.peldetra.factionwar.world.TerritoryWarPhase;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TeamWarPayloadHandler {
    private TeamWarPayloadHandler() {
    }

    public static void handleListRequest(RequestTeamWarListPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        GuiActionLogger.info(player, "team_war.list");
        // The ready status is only a default; sendListPayload swaps it for the empty status when
        // the team has no wars.
        sendListPayload(player, "factionwar.team.gui.war_status.ready");
    }

    private static void sendListPayload(ServerPlayer player, String statusKey) {
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        TeamId teamId = data.getTeam(player.getUUID()).orElse(null);
        // A player without a team gets empty names, an empty list and the no-team status instead
        // of war data.
        if (teamId == null) {
            PacketDistributor.sendToPlayer(player, new TeamWarListPayload("", "", "factionwar.team.gui.territory_status.no_team", List.of()));
            return;
        }

        FactionWarSavedData.StoredTeam team = data.getStoredTeam(teamId).orElse(null);
        List<TeamWarListPayload.Entry> wars = data.getWarsForTeam(teamId).stream()
                .map(war -> toEntry(teamId, war))
                .toList();

        PacketDistributor.sendToPlayer(player, new TeamWarListPayload(
                teamId.name(),
                team == null ? "" : TeamPayloadHandler.resolvePlayerName(player.server, team.owner()),
                wars.isEmpty() ? "factionwar.team.gui.war_status.empty" : statusKey,
                wars
        ));
    }

    private static TeamWarListPayload.Entry toEntry(TeamId teamId, TerritoryWar war) {
        // Entries are seen from the requesting team's side: if it is not the attacking team it is
        // treated as the defender, and the opponent is whichever team it is not.
        boolean attacker = war.attackingTeam().equals(teamId);
        TeamId opponent = attacker ? war.defendingTeam() : war.attackingTeam();

        return new TeamWarListPayload.Entry(
                war.territoryId().gridX(),
                war.territoryId().gridZ(),
                attacker,
                war.phase() == TerritoryWarPhase.SCHEDULED,
                false,
                new TeamWarListPayload.OpponentInfo(
                        opponent.faction().getTranslationKey(),
                        opponent.name()
                ),
                new TeamWarListPayload.ScheduleInfo(
                        war.defenseHour(),
                        war.warCost()
                )
        );
    }
}
