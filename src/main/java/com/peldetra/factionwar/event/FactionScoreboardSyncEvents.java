/*
 * Mirrors faction membership onto two vanilla scoreboard teams, one per faction, coloured red and
 * blue. For each online player it removes them from any team that does not match their faction and
 * adds them to the matching one. Factionless players are taken off either faction team but stay in
 * any other team. The teams are created on demand, and their display name and colour are rewritten
 * on every sync.
 */
package com.peldetra.factionwar.event;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.Faction;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class FactionScoreboardSyncEvents {
    private static final String TEAM_A = "factionwar_faction_a";
    private static final String TEAM_B = "factionwar_faction_b";

    private FactionScoreboardSyncEvents() {
    }

    public static void syncScoreboardTeams(MinecraftServer server) {
        Scoreboard scoreboard = server.getScoreboard();
        PlayerTeam factionATeam = ensureFactionTeam(scoreboard, Faction.A);
        PlayerTeam factionBTeam = ensureFactionTeam(scoreboard, Faction.B);
        FactionWarSavedData data = FactionWarSavedData.get(server);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String scoreboardName = player.getScoreboardName();
            PlayerTeam currentTeam = scoreboard.getPlayersTeam(scoreboardName);
            Faction faction = data.getFaction(player.getUUID()).orElse(null);
            if (faction == null) {
                // Only the two faction teams are cleared here, so a team the player joined some
                // other way is kept.
                if (currentTeam == factionATeam || currentTeam == factionBTeam) {
                    scoreboard.removePlayerFromTeam(scoreboardName, currentTeam);
                }
                continue;
            }

            PlayerTeam expectedTeam = faction == Faction.A ? factionATeam : factionBTeam;
            // A faction member in any other team is moved out, including one in a team that has
            // nothing to do with factions, because a scoreboard entry can belong to only one team.
            if (currentTeam != null && currentTeam != expectedTeam) {
                scoreboard.removePlayerFromTeam(scoreboardName, currentTeam);
            }
            // The team is read again after the removal, so a membership that is already correct is
            // not added twice.
            if (scoreboard.getPlayersTeam(scoreboardName) != expectedTeam) {
                scoreboard.addPlayerToTeam(scoreboardName, expectedTeam);
            }
        }
    }

    private static PlayerTeam ensureFactionTeam(Scoreboard scoreboard, Faction faction) {
        String teamName = faction == Faction.A ? TEAM_A : TEAM_B;
        PlayerTeam team = scoreboard.getPlayerTeam(teamName);
        if (team == null) {
            team = scoreboard.addPlayerTeam(teamName);
        }

        // These are set on every call, not only on creation, so a team that was renamed or
        // recoloured is reset.
        team.setDisplayName(Component.translatable(faction.getTranslationKey()));
        team.setColor(faction == Faction.A ? ChatFormatting.RED : ChatFormatting.BLUE);
        return team;
    }
}
