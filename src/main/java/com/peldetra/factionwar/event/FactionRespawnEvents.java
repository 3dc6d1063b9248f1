/*
 * Decides where a faction member ends up after dying. A player who respawns at their own bed or
 * anchor keeps that spot only when the bed cooldown in the saved data allows it, and using it
 * starts a new cooldown. A player on cooldown, or one who respawns anywhere else, is moved to
 * their faction spawn. Players with no faction are left where the game put them. The cooldown is
 * measured in wall-clock milliseconds.
 */
package com.peldetra.factionwar.event;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.network.FactionSelectionPayloadHandler;
import com.peldetra.factionwar.world.Faction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "factionwar")
public final class FactionRespawnEvents {
    private FactionRespawnEvents() {
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Leaving the End after the dragon fight is no death, so it takes no spawn and no cooldown.
        if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide() && !event.isEndConquered()) {
            FactionWarSavedData data = FactionWarSavedData.get(player.server);
            Faction faction = data.getFaction(player.getUUID()).orElse(null);
            // Players without a faction keep the normal respawn and no cooldown is recorded for
            // them.
            if (faction == null) {
                return;
            }

            long now = System.currentTimeMillis();
            if (didRespawnAtPersonalSpawn(player)) {
                // While the cooldown runs, the bed spawn is overridden with the faction spawn and
                // the player is told the minutes left, rounded up by formatMinutes.
                if (!data.isBedRespawnAvailable(player.getUUID(), now)) {
                    FactionSelectionPayloadHandler.applyFactionSpawn(player, faction, true, false);
                    player.sendSystemMessage(Component.translatable("factionwar.respawn.bed_cooldown", formatMinutes(data.getBedRespawnRemainingMillis(player.getUUID(), now))));
                    return;
                }

                // Recording the use here starts the next cooldown from this respawn, and the
                // message reports the full cooldown length.
                data.markBedRespawnUsed(player.getUUID(), now);
                player.sendSystemMessage(Component.translatable("factionwar.respawn.bed_used", formatMinutes(FactionWarSavedData.BED_RESPAWN_COOLDOWN_MILLIS)));
                return;
            }

            // Any respawn that was not at a personal spawn, for example when no bed is set, goes
            // to the faction spawn.
            FactionSelectionPayloadHandler.applyFactionSpawn(player, faction, true, false);
        }
    }

    // True when the player landed within 4 blocks of their bed/anchor spawn in the same dimension.
    // A forced respawn point, such as the faction spawn, is no bed or anchor.
    private static boolean didRespawnAtPersonalSpawn(ServerPlayer player) {
        BlockPos respawnPos = player.getRespawnPosition();
        ResourceKey<Level> respawnDimension = player.getRespawnDimension();
        // A respawn in a different dimension from the stored spawn cannot have used the bed, so it
        // is not counted.
        if (respawnPos == null || player.isRespawnForced() || respawnDimension == null || !player.level().dimension().equals(respawnDimension)) {
            return false;
        }

        BlockPos currentPos = player.blockPosition();
        // Each axis is checked separately, so this is a 9 by 9 by 9 box around the spawn block,
        // which allows for the game placing the player beside the bed rather than on it.
        return Math.abs(currentPos.getX() - respawnPos.getX()) <= 4
                && Math.abs(currentPos.getY() - respawnPos.getY()) <= 4
                && Math.abs(currentPos.getZ() - respawnPos.getZ()) <= 4;
    }

    // Rounds up to whole minutes, never less than one.
    private static long formatMinutes(long millis) {
        // Example: 90000 ms gives 1 whole minute plus a remainder, so 2. An input of 0 ms gives 0,
        // which Math.max raises to 1.
        long minutes = millis / 60000L;
        if (millis % 60000L != 0L) {
            minutes += 1L;
        }
        return Math.max(1L, minutes);
    }
}
