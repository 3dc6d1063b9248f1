/*
 * Handles a client's one-time faction pick on the server and provides the assign, clear and spawn
 * steps it uses to other callers. handleSelectFaction rejects the request when the player already
 * has a faction, when the name matches no Faction constant, or when canJoinFaction refuses, and
 * answers each rejection with a status key. assignFaction and clearFaction both write
 * FactionWarSavedData, call the roster broadcast, and then send the player a fresh
 * FactionSelectionStatePayload, so the reply reflects the updated data. The spawn point comes from
 * saved data, or from sampling terrain in a 3x3 chunk area when none is stored.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.event.FactionRosterSyncEvents;
import com.peldetra.factionwar.world.Faction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for one-time faction selection requests from the faction selection GUI.
 */
public final class FactionSelectionPayloadHandler {
    private FactionSelectionPayloadHandler() {
    }

    /**
     * The checks run in a fixed order with early returns. A player who already has a faction gets
     * already_selected even if the name is also invalid, and a rejected request changes no saved
     * data.
     */
    public static void handleSelectFaction(SelectFactionPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        if (data.getFaction(player.getUUID()).isPresent()) {
            sendSelectionState(player, "factionwar.faction.select.status.already_selected");
            return;
        }

        Faction faction;
        try {
            // valueOf needs the exact constant name, so "A" matches while "a" throws and is
            // reported as invalid.
            faction = Faction.valueOf(payload.factionName());
        } catch (IllegalArgumentException exception) {
            sendSelectionState(player, "factionwar.faction.select.status.invalid");
            return;
        }

        if (!data.canJoinFaction(faction)) {
            sendSelectionState(player, "factionwar.faction.select.status.locked");
            return;
        }

        assignFaction(player, faction, "factionwar.faction.select.status.selected", true);
        player.sendSystemMessage(Component.translatable("factionwar.faction.joined", faction.getDisplayName()));
    }

    /**
     * Does no membership or capacity check of its own, so callers must do those first. setFaction
     * runs before the state reply, so sendSelectionState sees the new faction and reports required
     * as false.
     */
    public static void assignFaction(ServerPlayer player, Faction faction, String statusKey, boolean teleportPlayer) {
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        data.setFaction(player.getUUID(), faction);
        applyFactionSpawn(player, faction, teleportPlayer, true);
        FactionRosterSyncEvents.broadcastRoster(player.server);
        sendSelectionState(player, statusKey);
    }

    /**
     * After leaving, the reply shows required only if hasCompletedFactionSelection is still false
     * for the player.
     */
    public static void clearFaction(ServerPlayer player, String statusKey) {
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        data.leaveFaction(player.getUUID());
        FactionRosterSyncEvents.broadcastRoster(player.server);
        sendSelectionState(player, statusKey);
    }

    public static void sendSelectionState(ServerPlayer player, String statusKey) {
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // Selection is required only when the player has no faction and has never completed
        // selection.
        boolean required = data.getFaction(player.getUUID()).isEmpty() && !data.hasCompletedFactionSelection(player.getUUID());
        PacketDistributor.sendToPlayer(player,
            new FactionSelectionStatePayload(
                required,
                data.getFactionMemberCount(Faction.A),
                data.getFactionMemberCount(Faction.B),
                data.canJoinFaction(Faction.A),
                data.canJoinFaction(Faction.B),
                statusKey));
    }

    public static void applyFactionSpawn(ServerPlayer player, Faction faction, boolean teleportPlayer) {
        applyFactionSpawn(player, faction, teleportPlayer, true);
    }

    public static void applyFactionSpawn(ServerPlayer player, Faction faction, boolean teleportPlayer, boolean updateRespawnPoint) {
        // If the overworld is not loaded, the method does nothing: it sets no respawn point and
        // does no teleport.
        ServerLevel overworld = player.server.getLevel(ServerLevel.OVERWORLD);
        if (overworld == null) {
            return;
        }

        // A stored faction spawn wins. orElseGet runs the default search, which loads chunks, only
        // when no spawn is stored.
        BlockPos spawnPos = FactionWarSavedData.get(player.server)
            .getFactionSpawn(faction)
            .orElseGet(() -> getDefaultFactionSpawn(overworld, faction));
        if (updateRespawnPoint) {
            player.setRespawnPosition(overworld.dimension(), spawnPos, 0.0F, true, false);
        }
        if (teleportPlayer) {
            // Adding 0.5 to X and Z centres the player on the block, e.g. (312, 70, 1608) becomes
            // (312.5, 70, 1608.5). Yaw and pitch are kept.
            player.teleportTo(overworld, spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, player.getYRot(), player.getXRot());
        }
    }

    private static BlockPos getDefaultFactionSpawn(ServerLevel overworld, Faction faction) {
        // Faction A uses chunk columns 0 to 39 and every other faction uses 160 to 199. Integer
        // division gives the midpoint (0+39)/2 = 19 or (160+199)/2 = 179, and chunk Z is always
        // 100.
        int minChunkX = faction == Faction.A ? 0 : 160;
        int maxChunkX = faction == Faction.A ? 39 : 199;
        int targetChunkX = (minChunkX + maxChunkX) / 2;
        int targetChunkZ = 100;
        return findSafeFactionSpawn(overworld, targetChunkX, targetChunkZ);
    }

    /**
     * Samples the centre block of each of the nine chunks around the target and keeps the highest.
     * On equal heights the first sampled chunk stays chosen, because the comparison is strict.
     */
    private static BlockPos findSafeFactionSpawn(ServerLevel overworld, int centerChunkX, int centerChunkZ) {
        BlockPos bestPos = null;
        int bestY = Integer.MIN_VALUE;

        for (int chunkOffsetX = -1; chunkOffsetX <= 1; chunkOffsetX++) {
            for (int chunkOffsetZ = -1; chunkOffsetZ <= 1; chunkOffsetZ++) {
                int sampleChunkX = centerChunkX + chunkOffsetX;
                int sampleChunkZ = centerChunkZ + chunkOffsetZ;
                // Loading the chunk first makes its heightmap available to the getHeight call
                // below.
                overworld.getChunk(sampleChunkX, sampleChunkZ);
                // Shifting by 4 multiplies by 16, and +8 reaches the chunk's middle: chunk 19
                // gives 312 and chunk 100 gives 1608.
                int sampleBlockX = (sampleChunkX << 4) + 8;
                int sampleBlockZ = (sampleChunkZ << 4) + 8;
                int sampleBlockY = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sampleBlockX, sampleBlockZ) + 1;
                if (sampleBlockY > bestY) {
                    bestY = sampleBlockY;
                    bestPos = new BlockPos(sampleBlockX, sampleBlockY, sampleBlockZ);
                }
            }
        }

        if (bestPos == null) {
            int fallbackX = (centerChunkX << 4) + 8;
            int fallbackZ = (centerChunkZ << 4) + 8;
            int fallbackY = Math.max(overworld.getSeaLevel() + 1, overworld.getMinBuildHeight() + 2);
            return new BlockPos(fallbackX, fallbackY, fallbackZ);
        }

        // A result within two blocks of the world floor, such as over a void, is raised to the
        // larger of sea level plus one and 65.
        if (bestPos.getY() <= overworld.getMinBuildHeight() + 2) {
            return new BlockPos(bestPos.getX(), Math.max(overworld.getSeaLevel() + 1, 65), bestPos.getZ());
        }

        return bestPos;
    }
}
