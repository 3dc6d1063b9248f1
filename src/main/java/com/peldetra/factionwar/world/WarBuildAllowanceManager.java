/*
 * Enforces per-life place and break limits on members of the attacking team inside a claimable
 * territory whose war is ACTIVE, and blocks all building in that territory's capture zone. Callers
 * ask resolvePlacementAccess or resolveBreakAccess before an action and call the matching record
 * method after it. Both sides rebuild the same war context from the saved data, so they agree on
 * whether a count applies. Counts live in two static concurrent maps keyed by player and
 * territory, and resetLife wipes a player's entries.
 */
package com.peldetra.factionwar.world;

import com.peldetra.factionwar.config.WarRuleJsonConfig;
import com.peldetra.factionwar.data.FactionWarSavedData;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

public final class WarBuildAllowanceManager {

    /**
     * Placement counts per player, territory and block id; only recordPlacementIfNeeded increments
     * them, and resetLife clears them per player.
     */
    private static final Map<PlacementKey, Integer> USED_PLACEMENTS = new ConcurrentHashMap<>();
    /**
     * One break count per player and territory, shared across every non-exempt block type.
     */
    private static final Map<BreakKey, Integer> USED_BREAKS = new ConcurrentHashMap<>();
    /**
     * Torches are always free to break; rules from WarRuleJsonConfig can add more exempt ids on
     * top of these.
     */
    private static final Set<String> ALWAYS_BREAK_EXEMPT_BLOCKS = Set.of(
            "minecraft:torch",
            "minecraft:wall_torch",
            "minecraft:soul_torch",
            "minecraft:soul_wall_torch",
            "minecraft:redstone_torch",
            "minecraft:redstone_wall_torch"
    );

    private WarBuildAllowanceManager() {
    }

    /**
     * Returns baseAccess unchanged unless the player is on the attacking team of an ACTIVE war
     * over the claimable territory at pos. In that case the war rules replace baseAccess entirely,
     * even where baseAccess would have denied.
     */
    public static AccessResult resolvePlacementAccess(
            ServerPlayer player,
            FactionWarSavedData data,
            BlockPos pos,
            BlockState placedState,
            AccessResult baseAccess
    ) {
        WarContext warContext = resolveWarContext(player, data, pos);
        if (warContext == null) {
            return baseAccess;
        }

        if (warContext.insideCaptureZone()) {
            return AccessResult.deny(Component.translatable("factionwar.protection.build_active_war_capture_zone"));
        }

        // Limits are looked up by the registry id string, such as minecraft:torch, so config keys
        // must use the same form.
        String blockId = BuiltInRegistries.BLOCK.getKey(placedState.getBlock()).toString();
        Integer limit = WarRuleJsonConfig.get(player.server).attackerPlaceableBlocksPerLife().get(blockId);
        // A block missing from the config, or with a limit of 0 or below, cannot be placed at all
        // during the war.
        if (limit == null || limit <= 0) {
            return AccessResult.deny(Component.translatable(
                    "factionwar.war.build.error.block_not_allowed",
                    getBlockLabel(placedState)
            ));
        }

        // With a limit of 3, counts 0, 1 and 2 allow the placement and a count of 3 denies it.
        // This only reads the count, so the caller must call recordPlacementIfNeeded after a
        // successful place.
        int used = USED_PLACEMENTS.getOrDefault(new PlacementKey(player.getUUID(), warContext.territoryId(), blockId), 0);
        if (used >= limit) {
            return AccessResult.deny(Component.translatable(
                    "factionwar.war.build.error.limit_reached",
                    limit,
                    getBlockLabel(placedState)
            ));
        }

        return AccessResult.allow();
    }

    /**
     * Repeats the context and config checks of resolvePlacementAccess so that only placements that
     * method could allow are counted; it does not re-check the limit.
     */
    public static void recordPlacementIfNeeded(
            ServerPlayer player,
            FactionWarSavedData data,
            BlockPos pos,
            BlockState placedState
    ) {
        WarContext warContext = resolveWarContext(player, data, pos);
        if (warContext == null || warContext.insideCaptureZone()) {
            return;
        }

        String blockId = BuiltInRegistries.BLOCK.getKey(placedState.getBlock()).toString();
        Integer limit = WarRuleJsonConfig.get(player.server).attackerPlaceableBlocksPerLife().get(blockId);
        if (limit == null || limit <= 0) {
            return;
        }

        // merge on the concurrent map inserts 1 for a new key or atomically adds 1 to an existing
        // count.
        USED_PLACEMENTS.merge(new PlacementKey(player.getUUID(), warContext.territoryId(), blockId), 1, Integer::sum);
    }

    public static AccessResult resolveBreakAccess(
            ServerPlayer player,
            FactionWarSavedData data,
            BlockPos pos,
            BlockState brokenState,
            AccessResult baseAccess
    ) {
        WarContext warContext = resolveWarContext(player, data, pos);
        if (warContext == null) {
            return baseAccess;
        }

        if (warContext.insideCaptureZone()) {
            return AccessResult.deny(Component.translatable("factionwar.protection.build_active_war_capture_zone"));
        }

        String blockId = BuiltInRegistries.BLOCK.getKey(brokenState.getBlock()).toString();
        WarRuleJsonConfig.Rules rules = WarRuleJsonConfig.get(player.server);
        // Exempt blocks are allowed before the limit check and are never counted, so breaking
        // torches does not use up the allowance.
        if (isBreakExemptBlock(rules, blockId)) {
            return AccessResult.allow();
        }

        // One limit covers every non-exempt block; a configured limit of 0 or less denies every
        // such break, because the count starts at 0.
        int breakLimit = rules.attackerBreakBlocksPerLife();
        int usedBreaks = USED_BREAKS.getOrDefault(new BreakKey(player.getUUID(), warContext.territoryId()), 0);
        if (usedBreaks >= breakLimit) {
            return AccessResult.deny(Component.translatable(
                    "factionwar.war.break.error.limit_reached",
                    breakLimit
            ));
        }

        return AccessResult.allow();
    }

    /**
     * Must mirror the exemption test in resolveBreakAccess so that exempt breaks are never
     * counted.
     */
    public static void recordBreakIfNeeded(
            ServerPlayer player,
            FactionWarSavedData data,
            BlockPos pos,
            BlockState brokenState
    ) {
        WarContext warContext = resolveWarContext(player, data, pos);
        if (warContext == null || warContext.insideCaptureZone()) {
            return;
        }

        String blockId = BuiltInRegistries.BLOCK.getKey(brokenState.getBlock()).toString();
        if (isBreakExemptBlock(WarRuleJsonConfig.get(player.server), blockId)) {
            return;
        }

        USED_BREAKS.merge(new BreakKey(player.getUUID(), warContext.territoryId()), 1, Integer::sum);
    }

    /**
     * Clears the player's counts in every territory at once, so their next placements and breaks
     * start from zero.
     */
    public static void resetLife(UUID playerId) {
        USED_PLACEMENTS.keySet().removeIf(key -> key.playerId().equals(playerId));
        USED_BREAKS.keySet().removeIf(key -> key.playerId().equals(playerId));
    }

    /**
     * Returns null in every case where war limits do not apply: a non-claimable chunk, a player
     * without a team, no war, a war that is not ACTIVE, or a player not on the attacking team.
     * Defenders therefore fall through to baseAccess.
     */
    private static WarContext resolveWarContext(ServerPlayer player, FactionWarSavedData data, BlockPos pos) {
        // The shift by 4 turns block coordinates into chunk coordinates and floors negatives too,
        // so block X -1 maps to chunk -1, which is out of bounds.
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(pos.getX() >> 4, pos.getZ() >> 4);
        if (territoryInfo.territoryType() != TerritoryType.CLAIMABLE) {
            return null;
        }

        TerritoryId territoryId = territoryInfo.territoryId().orElse(null);
        TeamId playerTeam = data.getTeam(player.getUUID()).orElse(null);
        if (territoryId == null || playerTeam == null) {
            return null;
        }

        TerritoryWar war = data.getTerritoryWar(territoryId).orElse(null);
        if (war == null || war.phase() != TerritoryWarPhase.ACTIVE || !playerTeam.equals(war.attackingTeam())) {
            return null;
        }

        return new WarContext(territoryId, isInsideActiveWarCaptureZone(territoryId, pos.getX() >> 4, pos.getZ() >> 4));
    }

    private static boolean isBreakExemptBlock(WarRuleJsonConfig.Rules rules, String blockId) {
        return ALWAYS_BREAK_EXEMPT_BLOCKS.contains(blockId)
                || rules.attackerBreakLimitExemptBlocks().contains(blockId);
    }

    private static Component getBlockLabel(BlockState blockState) {
        return blockState.getBlock().getName();
    }

    // The capture zone is the 2x2 chunk square at the center of the territory.
    private static boolean isInsideActiveWarCaptureZone(TerritoryId territoryId, int chunkX, int chunkZ) {
        // For a territory whose minimum X is 50, the zone covers chunks 54..55 on that axis,
        // offsets 4 and 5 of the 10-chunk cell.
        TerritoryBounds bounds = TerritoryMap.getBounds(territoryId);
        int minChunkX = bounds.minChunkX() + 4;
        int minChunkZ = bounds.minChunkZ() + 4;
        return chunkX >= minChunkX
                && chunkX <= minChunkX + 1
                && chunkZ >= minChunkZ
                && chunkZ <= minChunkZ + 1;
    }

    private record PlacementKey(UUID playerId, TerritoryId territoryId, String blockId) {
    }

    private record BreakKey(UUID playerId, TerritoryId territoryId) {
    }

    private record WarContext(TerritoryId territoryId, boolean insideCaptureZone) {
    }
}
