/*
 * Pays a player money for killing a hostile mob. The reward applies when a mob that implements
 * Enemy dies and the damage source's responsible entity is a server player. The amount comes from
 * the mob reward JSON rules, is added to that player's saved balance, and is reported in chat
 * together with the new total. A reward of zero or less pays nothing and sends no message.
 */
package com.peldetra.factionwar.event;

import com.peldetra.factionwar.config.MobRewardJsonConfig;
import com.peldetra.factionwar.data.FactionWarSavedData;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber
public final class MoneyRewardEvents {
    private MoneyRewardEvents() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // getEntity is the responsible entity, so a player's arrow counts as the player's kill,
        // while kills by other mobs or by the environment pay nothing.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.level().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof Mob mob) || !(mob instanceof Enemy)) {
            return;
        }

        MobRewardJsonConfig.Rules rules = MobRewardJsonConfig.get(player.server);
        int reward = getReward(rules, mob);
        if (reward <= 0) {
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        int updatedBalance = data.addBalance(player.getUUID(), reward);
        player.sendSystemMessage(Component.translatable(
                "factionwar.money.reward.mob_kill",
                reward,
                mob.getDisplayName(),
                updatedBalance
        ));
    }

    // Per-entity override first, then boss reward by max health, otherwise the default hostile reward.
    private static int getReward(MobRewardJsonConfig.Rules rules, Mob mob) {
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
        // Keys are full registry ids such as minecraft:zombie. An entry of 0 blocks the boss and
        // default rewards for that mob, because the caller pays nothing when the reward is 0 or
        // less.
        Integer exactReward = rules.entityRewards().get(entityId);
        if (exactReward != null) {
            return exactReward;
        }

        // Example: with a threshold of 100, a mob with 200 max health gets the boss reward unless
        // it has its own entry. A mob with 20 max health gets the default reward.
        if (mob.getMaxHealth() >= rules.bossRewardHealthThreshold()) {
            return rules.bossHostileReward();
        }

        return rules.defaultHostileReward();
    }
}
