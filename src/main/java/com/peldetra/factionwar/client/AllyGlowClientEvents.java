/*
 * Each client tick, this marks same-faction players within 48 blocks as glowing and turns the glow
 * off for tracked players who are no longer in that set. Faction membership comes from
 * AllyVisualState, and the refresh runs only when the local player's tick count is a multiple of
 * 10. GLOWING_PLAYERS remembers which players this class lit, so only those get their glow
 * removed, never other players. Having no player or no level clears everything that is tracked.
 */
package com.peldetra.factionwar.client;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "factionwar", value = Dist.CLIENT)
public final class AllyGlowClientEvents {

    private static final double ALLY_GLOW_RANGE_BLOCKS = 48.0D;
    /**
     * Holds the UUIDs that were set glowing on the last refresh.
     */
    private static final Set<UUID> GLOWING_PLAYERS = new HashSet<>();

    private AllyGlowClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer localPlayer = client.player;
        // With no player or level, this unsets any glow that is still tracked and empties the set,
        // so stale ids don't carry over.
        if (localPlayer == null || client.level == null) {
            clearTrackedGlow(client);
            return;
        }

        // Refresh ally glow only every 10 ticks.
        if (localPlayer.tickCount % 10 != 0) {
            return;
        }

        Set<UUID> nextGlowingPlayers = new HashSet<>();
        // Squared distances avoid square roots: 48 × 48 = 2304.
        double maxDistanceSq = ALLY_GLOW_RANGE_BLOCKS * ALLY_GLOW_RANGE_BLOCKS;

        for (Player other : client.level.players()) {
            if (other == localPlayer || localPlayer.distanceToSqr(other) > maxDistanceSq) {
                continue;
            }

            if (!AllyVisualState.isSameFaction(localPlayer.getUUID(), other.getUUID())) {
                continue;
            }

            other.setGlowingTag(true);
            nextGlowingPlayers.add(other.getUUID());
        }

        // Iterates over a copy because entries are removed inside the loop. Players who left range
        // or are no longer allied lose their glow if they are still loaded.
        for (UUID trackedId : Set.copyOf(GLOWING_PLAYERS)) {
            if (nextGlowingPlayers.contains(trackedId)) {
                continue;
            }

            Entity tracked = client.level.getPlayerByUUID(trackedId);
            if (tracked != null) {
                tracked.setGlowingTag(false);
            }
            GLOWING_PLAYERS.remove(trackedId);
        }

        // The tracked set becomes exactly this refresh's allies.
        GLOWING_PLAYERS.clear();
        GLOWING_PLAYERS.addAll(nextGlowingPlayers);
    }

    /**
     * Glow is unset only for players the current level still holds, but every id is dropped either
     * way.
     */
    private static void clearTrackedGlow(Minecraft client) {
        if (client.level != null) {
            for (UUID trackedId : GLOWING_PLAYERS) {
                Entity tracked = client.level.getPlayerByUUID(trackedId);
                if (tracked != null) {
                    tracked.setGlowingTag(false);
                }
            }
        }

        GLOWING_PLAYERS.clear();
    }
}
