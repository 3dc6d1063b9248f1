/*
 * Decides whether a player may build, use blocks or hit another player, and whether a war machine
 * may break blocks. It judges by the chunk's territory type from TerritoryMap and by the claims,
 * wars, settings and real-estate records in FactionWarSavedData. Public entry points resolve the
 * territory and the player's faction and team once, then dispatch by type to private helpers.
 * Build and use share the real-estate pattern but differ in defaults and flags. Results are an
 * AccessResult with a translatable or literal reason, except war-machine checks, which return a
 * plain boolean.
 */
package com.peldetra.factionwar.world;

import com.peldetra.factionwar.data.FactionWarSavedData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class TerritoryAccessManager {
    private TerritoryAccessManager() {
    }

    /**
     * Operators at permission level 2 or above bypass every check. Wilderness and out-of-bounds
     * chunks are open to all. The other types delegate, passing the player's faction, team and any
     * real-estate record for this chunk.
     */
    public static AccessResult canBreakOrPlace(ServerPlayer player, FactionWarSavedData data, int chunkX, int chunkZ) {
        if (player.hasPermissions(2)) {
            return AccessResult.allow();
        }

        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(chunkX, chunkZ);
        Optional<Faction> playerFaction = data.getFaction(player.getUUID());
        Optional<TeamId> playerTeam = data.getTeam(player.getUUID());
        Optional<FactionWarSavedData.RealEstateChunk> realEstate = data.getRealEstateChunk(chunkX, chunkZ);
        return switch (territoryInfo.territoryType()) {
            case WILDERNESS, OUT_OF_BOUNDS -> AccessResult.allow();
            case SAFE_ZONE -> canModifyInSafeZone(territoryInfo, playerFaction, realEstate, player.getUUID(), data);
            case NEUTRAL_HUB -> canModifyInNeutralHub(realEstate, player.getUUID(), data);
            case CLAIMABLE -> canModifyClaimedTerritory(territoryInfo, data, playerFaction, playerTeam, chunkX, chunkZ);
        };
    }

    /**
     * Same structure as canBreakOrPlace but keyed by block position; the block state is needed
     * because locks apply only to some blocks in claimed territory.
     */
    public static AccessResult canUseBlock(ServerPlayer player, FactionWarSavedData data, BlockPos pos, BlockState state) {
        if (player.hasPermissions(2)) {
            return AccessResult.allow();
        }

        // An arithmetic shift floors toward negative infinity, so x = -1 maps to chunk -1 and x =
        // -17 maps to chunk -2.
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(chunkX, chunkZ);
        Optional<Faction> playerFaction = data.getFaction(player.getUUID());
        Optional<TeamId> playerTeam = data.getTeam(player.getUUID());
        Optional<FactionWarSavedData.RealEstateChunk> realEstate = data.getRealEstateChunk(chunkX, chunkZ);
        return switch (territoryInfo.territoryType()) {
            case WILDERNESS, OUT_OF_BOUNDS -> AccessResult.allow();
            case SAFE_ZONE -> canUseInSafeZone(territoryInfo, playerFaction, realEstate, player.getUUID(), data);
            case NEUTRAL_HUB -> canUseInNeutralHub(realEstate, player.getUUID(), data);
            case CLAIMABLE -> canUseClaimedTerritory(territoryInfo, data, playerFaction, playerTeam, pos, state);
        };
    }

    /**
     * Operators get no bypass here. A neutral hub on either side blocks the hit. A safe zone only
     * shields a defender whose faction owns that zone, and an attacker standing in a safe zone is
     * not checked. The two players' factions and teams are not otherwise compared.
     */
    public static AccessResult canAttackPlayer(ServerPlayer attacker, ServerPlayer defender, FactionWarSavedData data) {
        TerritoryInfo attackerInfo = TerritoryMap.getTerritoryInfo(attacker.chunkPosition().x, attacker.chunkPosition().z);
        TerritoryInfo defenderInfo = TerritoryMap.getTerritoryInfo(defender.chunkPosition().x, defender.chunkPosition().z);

        if (attackerInfo.territoryType() == TerritoryType.NEUTRAL_HUB || defenderInfo.territoryType() == TerritoryType.NEUTRAL_HUB) {
            return AccessResult.deny(Component.translatable("factionwar.protection.pvp_safe_zone"));
        }

        if (defenderInfo.territoryType() == TerritoryType.SAFE_ZONE) {
            Optional<Faction> defenderFaction = data.getFaction(defender.getUUID());
            Faction safeZoneFaction = defenderInfo.safeZoneFaction().orElse(null);
            // A defender without a faction, or one in a safe zone with no recorded faction, stays
            // attackable.
            if (safeZoneFaction != null && defenderFaction.isPresent() && defenderFaction.get() == safeZoneFaction) {
                return AccessResult.deny(Component.translatable("factionwar.protection.pvp_safe_zone"));
            }
        }

        return AccessResult.allow();
    }

    /**
     * actingTeam may be null; it is only consulted for claimed chunks, where null denies. Safe
     * zones, hubs and out-of-bounds chunks are never breakable by war machines.
     */
    public static boolean canWarMachineBreakBlock(FactionWarSavedData data, TeamId actingTeam, int chunkX, int chunkZ) {
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(chunkX, chunkZ);
        return switch (territoryInfo.territoryType()) {
            case WILDERNESS -> true;
            case SAFE_ZONE, NEUTRAL_HUB, OUT_OF_BOUNDS -> false;
            case CLAIMABLE -> canWarMachineBreakClaimedTerritory(territoryInfo, data, actingTeam);
        };
    }

    /**
     * A real-estate record takes precedence. Inside one, even members of the zone's faction need
     * ownership or team build access to build.
     */
    private static AccessResult canModifyInSafeZone(
            TerritoryInfo territoryInfo,
            Optional<Faction> playerFaction,
            Optional<FactionWarSavedData.RealEstateChunk> realEstateChunk,
            UUID playerId,
            FactionWarSavedData data
    ) {
        // Precondition: safe-zone info carries its owning faction, otherwise orElseThrow raises
        // NoSuchElementException.
        Faction owningFaction = territoryInfo.safeZoneFaction().orElseThrow();

        if (realEstateChunk.isPresent()) {
            return allowRealEstateBuild(realEstateChunk.get(), playerId, data, "다른 플레이어가 소유한 안전지대 청크입니다.");
        }

        if (playerFaction.isPresent() && playerFaction.get() == owningFaction) {
            return AccessResult.allow();
        }

        return AccessResult.deny(Component.translatable(
                "factionwar.protection.build_safe_zone",
                owningFaction.getDisplayName()
        ));
    }

    /**
     * Mirrors canModifyInSafeZone but checks the record's team use flag and gives a different
     * denial message.
     */
    private static AccessResult canUseInSafeZone(
            TerritoryInfo territoryInfo,
            Optional<Faction> playerFaction,
            Optional<FactionWarSavedData.RealEstateChunk> realEstateChunk,
            UUID playerId,
            FactionWarSavedData data
    ) {
        Faction owningFaction = territoryInfo.safeZoneFaction().orElseThrow();

        if (realEstateChunk.isPresent()) {
            return allowRealEstateUse(realEstateChunk.get(), playerId, data, "다른 플레이어가 소유한 안전지대 청크입니다.");
        }

        if (playerFaction.isPresent() && playerFaction.get() == owningFaction) {
            return AccessResult.allow();
        }

        return AccessResult.deny(Component.translatable("factionwar.protection.use_enemy_safe_zone"));
    }

    /**
     * Building in a hub is allowed only inside a real-estate chunk that the player owns or has
     * team build access to.
     */
    private static AccessResult canModifyInNeutralHub(
            Optional<FactionWarSavedData.RealEstateChunk> realEstateChunk,
            UUID playerId,
            FactionWarSavedData data
    ) {
        if (realEstateChunk.isPresent()) {
            return allowRealEstateBuild(realEstateChunk.get(), playerId, data, "다른 플레이어가 소유한 중립지대 청크입니다.");
        }
        return AccessResult.deny(Component.translatable("factionwar.protection.build_neutral_hub"));
    }

    /**
     * The default is the opposite of building: outside real-estate chunks, anyone may use blocks
     * in the hub.
     */
    private static AccessResult canUseInNeutralHub(
            Optional<FactionWarSavedData.RealEstateChunk> realEstateChunk,
            UUID playerId,
            FactionWarSavedData data
    ) {
        if (realEstateChunk.isPresent()) {
            return allowRealEstateUse(realEstateChunk.get(), playerId, data, "다른 플레이어가 소유한 중립지대 청크입니다.");
        }
        return AccessResult.allow();
    }

    /**
     * The owner is always allowed, and a teammate only when teamBuildAccess is set and the data
     * reports both players on the same team. The denial uses the caller's literal text, not a
     * translation key.
     */
    private static AccessResult allowRealEstateBuild(FactionWarSavedData.RealEstateChunk chunk, UUID playerId, FactionWarSavedData data, String deniedMessage) {
        if (chunk.ownerId().equals(playerId)) {
            return AccessResult.allow();
        }
        if (chunk.teamBuildAccess() && data.arePlayersInSameTeam(chunk.ownerId(), playerId)) {
            return AccessResult.allow();
        }
        return AccessResult.deny(Component.literal(deniedMessage));
    }

    /**
     * Same rule with teamUseAccess, so a record can give teammates use rights without build
     * rights, or the reverse.
     */
    private static AccessResult allowRealEstateUse(FactionWarSavedData.RealEstateChunk chunk, UUID playerId, FactionWarSavedData data, String deniedMessage) {
        if (chunk.ownerId().equals(playerId)) {
            return AccessResult.allow();
        }
        if (chunk.teamUseAccess() && data.arePlayersInSameTeam(chunk.ownerId(), playerId)) {
            return AccessResult.allow();
        }
        return AccessResult.deny(Component.literal(deniedMessage));
    }

    /**
     * Order matters. An unclaimed territory is open to all. An active capture zone then blocks
     * everyone, including the owning team. After that the owning team is allowed, other teams of
     * the owning faction depend on allowFactionBuild, and everyone else is denied.
     */
    private static AccessResult canModifyClaimedTerritory(
            TerritoryInfo territoryInfo,
            FactionWarSavedData data,
            Optional<Faction> playerFaction,
            Optional<TeamId> playerTeam,
            int chunkX,
            int chunkZ
    ) {
        TerritoryClaim territoryClaim = getClaim(territoryInfo, data);
        if (territoryClaim == null) {
            return AccessResult.allow();
        }
        if (isActiveWarCaptureZone(territoryInfo, data, chunkX, chunkZ)) {
            return AccessResult.deny(Component.translatable("factionwar.protection.build_active_war_capture_zone"));
        }
        if (playerTeam.isPresent() && territoryClaim.owningTeam().equals(playerTeam.get())) {
            return AccessResult.allow();
        }
        if (playerFaction.isPresent() && territoryClaim.owningFaction() == playerFaction.get()) {
            FactionWarSavedData.TerritorySettings settings = data.getTerritorySettings(territoryClaim.territoryId());
            return settings.allowFactionBuild() ? AccessResult.allow() : AccessResult.deny(Component.translatable("factionwar.protection.build_friendly_claim"));
        }
        return AccessResult.deny(Component.translatable("factionwar.protection.build_enemy_claim"));
    }

    /**
     * Unlike building, there is no capture-zone check. The owning team bypasses locks entirely.
     * Same-faction players need allowFactionUseBlock and, for lockable blocks, no lock at that
     * exact block position.
     */
    private static AccessResult canUseClaimedTerritory(
            TerritoryInfo territoryInfo,
            FactionWarSavedData data,
            Optional<Faction> playerFaction,
            Optional<TeamId> playerTeam,
            BlockPos pos,
            BlockState state
    ) {
        TerritoryClaim territoryClaim = getClaim(territoryInfo, data);
        if (territoryClaim == null) {
            return AccessResult.allow();
        }
        if (playerTeam.isPresent() && territoryClaim.owningTeam().equals(playerTeam.get())) {
            return AccessResult.allow();
        }
        if (playerFaction.isPresent() && territoryClaim.owningFaction() == playerFaction.get()) {
            FactionWarSavedData.TerritorySettings settings = data.getTerritorySettings(territoryClaim.territoryId());
            if (!settings.allowFactionUseBlock()) {
                return AccessResult.deny(Component.translatable("factionwar.protection.use_friendly_claim"));
            }
            // Locks are looked up only for lockable blocks, so a lock recorded on a plain block
            // position has no effect here.
            if (isLockableUtilityBlock(state) && data.isTerritoryBlockLocked(
                    territoryClaim.territoryId(),
                    pos.getX(),
                    pos.getY(),
                    pos.getZ()
            )) {
                return AccessResult.deny(Component.translatable("factionwar.protection.use_locked_friendly_claim"));
            }
            return AccessResult.allow();
        }
        return AccessResult.deny(Component.translatable("factionwar.protection.use_enemy_claim"));
    }

    /**
     * Any block with a block entity counts, as do levers, buttons, doors and trapdoors.
     */
    public static boolean isLockableUtilityBlock(BlockState state) {
        return state.hasBlockEntity()
                || state.getBlock() instanceof LeverBlock
                || state.getBlock() instanceof ButtonBlock
                || state.getBlock() instanceof DoorBlock
                || state.getBlock() instanceof TrapDoorBlock;
    }

    /**
     * Returns null when the info has no territory id or the territory has no claim; callers treat
     * null as unclaimed.
     */
    private static TerritoryClaim getClaim(TerritoryInfo territoryInfo, FactionWarSavedData data) {
        return territoryInfo
                .territoryId()
                .flatMap(data::getTerritoryClaim)
                .orElse(null);
    }

    private static boolean isActiveWarCaptureZone(TerritoryInfo territoryInfo, FactionWarSavedData data, int chunkX, int chunkZ) {
        TerritoryId territoryId = territoryInfo.territoryId().orElse(null);
        if (territoryId == null) {
            return false;
        }
        TerritoryWar war = data.getTerritoryWar(territoryId).orElse(null);
        // Only the ACTIVE phase counts, so a war in any other phase leaves the area under the
        // normal build rules.
        if (war == null || war.phase() != TerritoryWarPhase.ACTIVE) {
            return false;
        }
        // The capture zone is the 2x2 chunk area offset 4 chunks from the territory's minimum corner.
        TerritoryBounds bounds = TerritoryMap.getBounds(territoryId);
        // Example: a minimum corner at chunk (32, 48) gives a zone covering chunks 36 to 37 on x
        // and 52 to 53 on z.
        int captureMinX = bounds.minChunkX() + 4;
        int captureMinZ = bounds.minChunkZ() + 4;
        return chunkX >= captureMinX && chunkX <= captureMinX + 1 && chunkZ >= captureMinZ && chunkZ <= captureMinZ + 1;
    }

    /**
     * Machines may break unclaimed chunks and their own team's territory. Against another team's
     * claim, they need an ACTIVE war on that territory in which they are the attacker. Unlike
     * player building, the capture zone is not excluded.
     */
    private static boolean canWarMachineBreakClaimedTerritory(
            TerritoryInfo territoryInfo,
            FactionWarSavedData data,
            TeamId actingTeam
    ) {
        TerritoryClaim territoryClaim = getClaim(territoryInfo, data);
        if (territoryClaim == null) {
            return true;
        }
        // Checked after the unclaimed case, so a machine with no team can still break unclaimed
        // land.
        if (actingTeam == null) {
            return false;
        }
        if (territoryClaim.owningTeam().equals(actingTeam)) {
            return true;
        }
        TerritoryId territoryId = territoryInfo.territoryId().orElse(null);
        if (territoryId == null) {
            return false;
        }
        TerritoryWar war = data.getTerritoryWar(territoryId).orElse(null);
        return war != null
                && war.phase() == TerritoryWarPhase.ACTIVE
                && war.attackingTeam().equals(actingTeam);
    }
}
