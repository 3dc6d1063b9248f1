/*
 * Keeps each client's roster of online players up to date. On every login and logout it rebuilds
 * the list of connected players with their faction and team names and sends it to all players.
 * broadcastRoster is public and first resyncs the faction scoreboard teams, so one call updates
 * both the scoreboard and the roster.
 */
package com.peldetra.factionwar.event;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.network.FactionRosterPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "factionwar")
public final class FactionRosterSyncEvents {
    private FactionRosterSyncEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            broadcastRoster(player.server);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            broadcastRoster(player.server);
        }
    }

    public static void broadcastRoster(MinecraftServer server) {
        FactionWarSavedData data = FactionWarSavedData.get(server);
        List<FactionRosterPayload.Entry> entries = new ArrayList<>();
        // The scoreboard teams are brought in line with the saved factions before the roster is
        // built, so both reflect the same data.
        FactionScoreboardSyncEvents.syncScoreboardTeams(server);

        // A player who is logging out is still listed, but has disconnected.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.hasDisconnected()) {
                continue;
            }
            // Players with no faction or team get an empty string, since the entry holds strings.
            // Otherwise the enum constant name is sent.
            String faction = data.getFaction(player.getUUID()).map(Enum::name).orElse("");
            String team = data.getTeam(player.getUUID()).map(teamId -> teamId.name()).orElse("");
            entries.add(new FactionRosterPayload.Entry(player.getUUID().toString(), faction, team));
        }

        // The whole list is sent each time rather than a change, and it goes to every player.
        PacketDistributor.sendToAllPlayers(new FactionRosterPayload(entries));
    }
}
