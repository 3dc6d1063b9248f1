/*
 * Filters the blocks an explosion would destroy, keeping only those in chunks where the territory
 * rules let the acting team break blocks. The acting team is found from the player behind the
 * explosion: first the indirect source, then the direct source, each either a player or a
 * projectile owned by a player. With no such player, or a player who has no team, null is passed
 * and TerritoryAccessManager decides that case.
 */
package com.peldetra.factionwar.event;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryAccessManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ExplosionEvent;

@EventBusSubscriber
public final class TerritoryExplosionProtectionEvents {
    private TerritoryExplosionProtectionEvents() {
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Only server levels are handled, since the saved data is read from the server.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(level.getServer());
        TeamId actingTeam = resolveActingTeam(data, event.getExplosion());
        // Block coordinates are shifted to chunk coordinates for the territory check.
        event.getAffectedBlocks().removeIf(pos -> !TerritoryAccessManager.canWarMachineBreakBlock(data, actingTeam, pos.getX() >> 4, pos.getZ() >> 4));
    }

    private static TeamId resolveActingTeam(FactionWarSavedData data, Explosion explosion) {
        LivingEntity indirectSource = explosion.getIndirectSourceEntity();
        if (indirectSource instanceof ServerPlayer player) {
            return data.getTeam(player.getUUID()).orElse(null);
        }
        if ((Object) indirectSource instanceof Projectile projectile && projectile.getOwner() instanceof ServerPlayer player) {
            return data.getTeam(player.getUUID()).orElse(null);
        }
        // Only the team is looked up here, and the filtering affects blocks alone, not damage to
        // entities.
        Entity directSource = explosion.getDirectSourceEntity();
        if (directSource instanceof ServerPlayer player) {
            return data.getTeam(player.getUUID()).orElse(null);
        }
        if (directSource instanceof Projectile projectile && projectile.getOwner() instanceof ServerPlayer player) {
            return data.getTeam(player.getUUID()).orElse(null);
        }
        return null;
    }
}
