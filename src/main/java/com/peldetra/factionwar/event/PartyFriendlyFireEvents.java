/*
 * Cancels damage that a player takes from a member of the same party. Incoming damage to a server
 * player is traced back to the player responsible, whether directly, through a projectile's owner,
 * or through an owned entity. The saved data is then asked for both players' parties.
 * Self-inflicted damage and damage with no player behind it are left alone.
 */
package com.peldetra.factionwar.event;

import com.peldetra.factionwar.data.FactionWarSavedData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "factionwar")
public final class PartyFriendlyFireEvents {
    private PartyFriendlyFireEvents() {
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer target) || target.level().isClientSide()) {
            return;
        }

        ServerPlayer attacker = resolveAttackingPlayer(event.getSource().getEntity(), event.getSource().getDirectEntity());
        if (attacker == null || attacker.getUUID().equals(target.getUUID())) {
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(target.server);
        // The presence check is needed because two players with no party both give an empty
        // Optional, and those would compare equal.
        if (data.getParty(attacker.getUUID()).isPresent()
                && data.getParty(attacker.getUUID()).equals(data.getParty(target.getUUID()))) {
            event.setCanceled(true);
        }
    }

    // Traces damage back to a player through projectiles and owned entities such as tamed pets.
    private static ServerPlayer resolveAttackingPlayer(Entity causingEntity, Entity directEntity) {
        // The causing entity is checked before the direct one, so the player who fired a
        // projectile is found before any check on the projectile itself.
        if (causingEntity instanceof ServerPlayer player) {
            return player;
        }
        if (directEntity instanceof ServerPlayer player) {
            return player;
        }
        if (directEntity instanceof Projectile projectile && projectile.getOwner() instanceof ServerPlayer owner) {
            return owner;
        }
        if (causingEntity instanceof OwnableEntity ownable && ownable.getOwner() instanceof ServerPlayer owner) {
            return owner;
        }
        if (directEntity instanceof OwnableEntity ownable && ownable.getOwner() instanceof ServerPlayer owner) {
            return owner;
        }
        return null;
    }
}
