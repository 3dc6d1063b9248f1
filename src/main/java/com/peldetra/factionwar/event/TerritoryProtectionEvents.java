/*
 * Server-side event handlers that enforce territory rules on breaking, placing, block use,
 * buckets, dispensers, pistons and player-versus-player damage. Each handler turns a block
 * position into chunk coordinates (x >> 4, z >> 4) and asks TerritoryAccessManager for an
 * AccessResult. For breaks and placements, WarBuildAllowanceManager may then adjust that result. A
 * refused action cancels the event and sends a rate-limited denial message. Fluid that still
 * appears after a denied bucket use is undone later: the target block's prior state is remembered
 * for three seconds, and each level tick puts it back and resyncs the player. The same tick scans
 * dispensers near players and reverts fluid changes they cause across a zone boundary, with all of
 * this state held in static HashMaps shared by every handler.
 */
package com.peldetra.factionwar.event;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.item.TerritoryFlagItem;
import com.peldetra.factionwar.world.AccessResult;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryAccessManager;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;
import com.peldetra.factionwar.world.TerritoryType;
import com.peldetra.factionwar.world.WarBuildAllowanceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArmorStandItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.EndCrystalItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber
public final class TerritoryProtectionEvents {

    /**
     * Wall-clock time in milliseconds of the last denial message shown to each player UUID, read
     * and written only by sendDeniedMessage.
     */
    private static final Map<UUID, Long> MESSAGE_COOLDOWNS = new HashMap<>();
    /**
     * Denied bucket targets, keyed by dimension and packed block position. Each entry holds the
     * block state to put back, the player to resync and an expiry time. onFluidPlaceBlock reads it
     * to cancel fluid-made blocks, and onLevelTick reads it to restore the original block.
     */
    private static final Map<BlockedFluidRestoreKey, BlockedFluidRestore> BLOCKED_FLUID_RESTORES = new HashMap<>();
    /**
     * Last seen state of each block in front of a dispenser that faces across a zone boundary.
     * Each tick compares it with the current state to detect fluid being placed or taken.
     */
    private static final Map<BlockedFluidRestoreKey, BlockState> FOREIGN_DISPENSER_TARGET_STATES = new HashMap<>();
    /**
     * Minimum gap between denial messages for one player. A denial at t=1000 is shown, one at
     * t=2400 is suppressed (1400 < 1500), and one at t=2500 is shown because the check is strictly
     * less-than.
     */
    private static final long MESSAGE_COOLDOWN_MS = 1500L;
    /**
     * Lifetime of a blocked bucket target: recorded at t, it stays active through t+3000 and is
     * pruned once the clock passes that.
     */
    private static final long BLOCKED_FLUID_MEMORY_MS = 3000L;
    /**
     * Chunk radius of the dispenser scan around each player; 4 covers a 9 by 9 square, 81 chunks
     * per player.
     */
    private static final int DISPENSER_SCAN_CHUNK_RADIUS = 4;

    /**
     * Holds only static handlers, so no instances are made.
     */
    private TerritoryProtectionEvents() {
    }

    /**
     * Breaks are checked in two stages: territory access adjusted by the war build allowance, then
     * protection of a registered defense flag banner. Allowance recording and flag clearing run
     * only after both stages pass.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.getServer());
        // Read before the break completes, so the banner checks and the allowance record see the
        // block being removed.
        BlockState brokenState = player.level().getBlockState(event.getPos());
        // Shifting by 4 floors to chunk coordinates, including negatives: x = -1 gives chunk -1, x
        // = 31 gives chunk 1.
        AccessResult access = TerritoryAccessManager.canBreakOrPlace(player, data, event.getPos().getX() >> 4, event.getPos().getZ() >> 4);
        // The allowance manager receives the base territory result and returns the one that
        // decides the break.
        access = WarBuildAllowanceManager.resolveBreakAccess(player, data, event.getPos(), brokenState, access);
        if (!access.allowed()) {
            event.setCanceled(true);
            sendDeniedMessage(player, access.reason());
            return;
        }

        // Reached only when territory access allowed the break. A non-owner of the team can still
        // be stopped from removing the registered flag banner.
        if (!canModifyTerritoryFlag(player, data, event.getPos(), brokenState)) {
            event.setCanceled(true);
            sendDeniedMessage(player, Component.translatable("factionwar.territory.flag.owner_only"));
            return;
        }

        // Both bookkeeping calls need the pre-break state captured above, since the block is gone
        // by the time later code could read it.
        WarBuildAllowanceManager.recordBreakIfNeeded(player, data, event.getPos(), brokenState);
        clearDefenseFlagIfNeeded(player, data, event.getPos(), brokenState);
    }

    /**
     * Player placements are judged like breaks and may register a defense flag. Any other entity
     * is judged by canWarMachineBreakBlock with the team of the entity or its projectile's
     * shooter.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // A placement with no entity has no one to attribute it to, so it is left alone.
        if (event.getEntity() == null) {
            return;
        }

        BlockState placedState = event.getPlacedBlock();
        // Air placements carry no block to protect against and are not judged.
        if (placedState.isAir()) {
            return;
        }

        if (event.getEntity() instanceof ServerPlayer player) {
            FactionWarSavedData data = FactionWarSavedData.get(player.getServer());
            AccessResult access = TerritoryAccessManager.canBreakOrPlace(player, data, event.getPos().getX() >> 4, event.getPos().getZ() >> 4);
            access = WarBuildAllowanceManager.resolvePlacementAccess(player, data, event.getPos(), placedState, access);
            if (!access.allowed()) {
                event.setCanceled(true);
                // Beyond the message, denyPlacement resends inventory and the real block, so the
                // client's predicted placement is rolled back.
                denyPlacement(player, access.reason(), event.getPos());
                return;
            }

            WarBuildAllowanceManager.recordPlacementIfNeeded(player, data, event.getPos(), placedState);
            registerDefenseFlagIfNeeded(player, data, event.getPos(), placedState);
            return;
        }

        // Only server-level placements are judged; a client-level copy of the event passes through
        // untouched.
        if (event.getEntity().level() instanceof ServerLevel serverLevel) {
            FactionWarSavedData data = FactionWarSavedData.get(serverLevel.getServer());
            // Null when the entity is neither a server player nor a projectile shot by one;
            // canWarMachineBreakBlock receives that null as is.
            TeamId actingTeam = resolveEntityActingTeam(data, event.getEntity());
            if (!TerritoryAccessManager.canWarMachineBreakBlock(data, actingTeam, event.getPos().getX() >> 4, event.getPos().getZ() >> 4)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Checks run in a fixed order: the flag-item owner gate, the stick lock toggle, then
     * placement-like items judged at the spot they would occupy. Every other item falls through to
     * the plain block-use check.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.getServer());
        // Only the team owner may use a territory flag item; for anyone else both the item use and
        // the click are cancelled.
        if (event.getItemStack().getItem() instanceof TerritoryFlagItem && !isTeamOwner(player, data)) {
            event.setUseItem(TriState.FALSE);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            sendDeniedMessage(player, Component.translatable("factionwar.territory.flag.owner_only"));
            return;
        }

        // A handled toggle consumes the click with SUCCESS, so the stick neither uses the block
        // nor opens it.
        if (tryToggleUtilityBlockLock(player, data, event.getPos(), player.level().getBlockState(event.getPos()), event.getItemStack().getItem())) {
            event.setUseItem(TriState.FALSE);
            event.setUseBlock(TriState.FALSE);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // Computed before the placement branch because a build denial there cancels the whole
        // click only when using the block is also denied.
        AccessResult useAccess = TerritoryAccessManager.canUseBlock(player, data, event.getPos(), player.level().getBlockState(event.getPos()));
        if (isPlacementLikeItem(event.getItemStack().getItem())) {
            // Placement position rule: the clicked block if a block item could replace it,
            // otherwise the neighbour across the clicked face.
            BlockPos placementPos = resolvePlacementPos(event, player, event.getPos());
            AccessResult buildAccess = TerritoryAccessManager.canBreakOrPlace(player, data, placementPos.getX() >> 4, placementPos.getZ() >> 4);
            if (event.getItemStack().getItem() instanceof BlockItem blockItem) {
                // The allowance check uses the block's default state, not the state the placement
                // would actually produce.
                buildAccess = WarBuildAllowanceManager.resolvePlacementAccess(player, data, placementPos, blockItem.getBlock().defaultBlockState(), buildAccess);
            }
            // On a build denial only item use is switched off. The click can still reach the
            // block, for example opening a chest while holding blocks, unless the item is a bucket
            // or the block itself may not be used.
            if (!buildAccess.allowed()) {
                event.setUseItem(TriState.FALSE);
                if (event.getItemStack().getItem() instanceof BucketItem) {
                    // Remembered so that fluid still placed by a later path is cancelled or
                    // restored for the next three seconds.
                    rememberBlockedFluidPlacement(player, placementPos);
                }
                sendDeniedMessage(player, buildAccess.reason());
                if (event.getItemStack().getItem() instanceof BucketItem || !useAccess.allowed()) {
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.FAIL);
                }
            }
            // Placement-like items end here, so the plain use check below applies only to other
            // items.
            return;
        }

        if (!useAccess.allowed()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            sendDeniedMessage(player, useAccess.reason());
        }
    }

    /**
     * Handles bucket use aimed through the air, repeating the bucket's own ray trace. An empty
     * bucket targets fluid sources, and a filled bucket passes through fluids to hit a block.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getItemStack().getItem() instanceof BucketItem bucketItem)) {
            return;
        }

        BlockHitResult hitResult = Item.getPlayerPOVHitResult(
                player.level(),
                player,
                bucketItem.content == Fluids.EMPTY ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE
        );
        // A miss or an entity hit targets no block, so there is nothing to check.
        if (hitResult.getType() != HitResult.Type.BLOCK) {
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.getServer());
        // An empty bucket acts on the hit block. A filled one acts on the hit block if it is
        // replaceable, otherwise on the neighbour across the hit face.
        BlockPos targetPos = resolveBucketTargetPos(player, hitResult, bucketItem);
        AccessResult access = TerritoryAccessManager.canBreakOrPlace(player, data, targetPos.getX() >> 4, targetPos.getZ() >> 4);
        if (!access.allowed()) {
            // Recorded before cancelling so that any fluid still placed gets reverted by
            // onLevelTick.
            rememberBlockedFluidPlacement(player, targetPos);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            denyPlacement(player, access.reason(), targetPos);
        }
    }

    /**
     * Server-side guard on item-on-block use, covering placement-like items that reach this event.
     * The flag-owner rule is repeated here for this event.
     */
    @SubscribeEvent
    public static void onUseItemOnBlock(UseItemOnBlockEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player) || event.getSide().isClient()) {
            return;
        }

        if (!isPlacementLikeItem(event.getItemStack().getItem())) {
            return;
        }

        // Non-bucket items return in the BLOCK phase and are judged only in the other phases.
        // Buckets are judged in every phase that reaches here.
        if (!(event.getItemStack().getItem() instanceof BucketItem) && event.getUsePhase() == UseItemOnBlockEvent.UsePhase.BLOCK) {
            return;
        }

        BlockPos clickedPos = event.getPos();
        // Uses the same placement rule as the right-click handler, built from this event's own use
        // context.
        BlockPos placementPos = resolvePlacementPos(event, player, clickedPos);
        FactionWarSavedData data = FactionWarSavedData.get(player.getServer());
        if (event.getItemStack().getItem() instanceof TerritoryFlagItem && !isTeamOwner(player, data)) {
            event.cancelWithResult(ItemInteractionResult.FAIL);
            sendDeniedMessage(player, Component.translatable("factionwar.territory.flag.owner_only"));
            return;
        }

        AccessResult access = TerritoryAccessManager.canBreakOrPlace(player, data, placementPos.getX() >> 4, placementPos.getZ() >> 4);
        if (event.getItemStack().getItem() instanceof BlockItem blockItem) {
            access = WarBuildAllowanceManager.resolvePlacementAccess(player, data, placementPos, blockItem.getBlock().defaultBlockState(), access);
        }
        // The build check mirrors onRightClickBlock, but here a denial always cancels with FAIL,
        // whatever the clicked block would allow.
        if (!access.allowed()) {
            if (event.getItemStack().getItem() instanceof BucketItem) {
                rememberBlockedFluidPlacement(player, placementPos);
            }
            event.cancelWithResult(ItemInteractionResult.FAIL);
            denyPlacement(player, access.reason(), placementPos);
        }
    }

    /**
     * On every server player death, the war build allowance tracked for that UUID is reset.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            WarBuildAllowanceManager.resetLife(player.getUUID());
        }
    }

    /**
     * Cancels a fluid-driven block change at a position still remembered from a denied bucket use.
     * Setting the new state back to the original state keeps the block as it was, too.
     */
    @SubscribeEvent
    public static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        if (!(event.getLevel() instanceof Level level) || !isRecentlyBlockedFluidPlacement(level, event.getPos())) {
            return;
        }
        event.setCanceled(true);
        event.setNewState(event.getOriginalState());
    }

    /**
     * After each server level tick, restores remembered bucket targets in this level's dimension,
     * then runs the dispenser check.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Same wall-clock source as the expiry times stored by rememberBlockedFluidPlacement.
        long now = System.currentTimeMillis();
        ResourceKey<Level> levelKey = serverLevel.dimension();
        Iterator<Map.Entry<BlockedFluidRestoreKey, BlockedFluidRestore>> iterator = BLOCKED_FLUID_RESTORES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockedFluidRestoreKey, BlockedFluidRestore> entry = iterator.next();
            BlockedFluidRestoreKey restoreKey = entry.getKey();
            BlockedFluidRestore restore = entry.getValue();
            // Entries for other dimensions are left for their own level's tick.
            if (!restoreKey.levelKey().equals(levelKey)) {
                continue;
            }

            // Expired entries are dropped without restoring, even if the block had changed.
            if (restore.expiresAtMillis() < now) {
                iterator.remove();
                continue;
            }

            BlockPos pos = BlockPos.of(restoreKey.blockPos());
            BlockState currentState = serverLevel.getBlockState(pos);
            // An unchanged block keeps its entry, so fluid that arrives later in the three-second
            // window is still reverted.
            if (currentState.equals(restore.originalState())) {
                continue;
            }

            // After restoring the block, the player's inventory and menu are pushed again so the
            // bucket they hold matches the server. The restored block is also sent to them
            // directly.
            serverLevel.setBlockAndUpdate(pos, restore.originalState());
            if (restore.playerId() != null) {
                ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(restore.playerId());
                if (player != null) {
                    player.getInventory().setChanged();
                    player.containerMenu.broadcastChanges();
                    player.connection.send(new ClientboundBlockUpdatePacket(pos, restore.originalState()));
                }
            }
            // An entry is removed after one restore; a later change at the same position is
            // reverted only if it is recorded again.
            iterator.remove();
        }
        // Runs every server level tick, after the bucket restores for this dimension.
        enforceForeignDispenserFluidProtection(serverLevel);
    }

    /**
     * A melee attack between two server players is cancelled when TerritoryAccessManager refuses
     * the attack.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer attacker) || !(event.getTarget() instanceof ServerPlayer defender)) {
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(attacker.getServer());
        AccessResult access = TerritoryAccessManager.canAttackPlayer(attacker, defender, data);
        if (!access.allowed()) {
            event.setCanceled(true);
            sendDeniedMessage(attacker, access.reason());
        }
    }

    /**
     * Covers damage not caught by onAttackEntity, judged by the source's responsible entity, which
     * for a projectile is the shooter rather than the projectile.
     */
    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer defender)) {
            return;
        }

        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(attacker.getServer());
        AccessResult access = TerritoryAccessManager.canAttackPlayer(attacker, defender, data);
        if (!access.allowed()) {
            event.setCanceled(true);
            sendDeniedMessage(attacker, access.reason());
        }
    }

    /**
     * A piston is blocked when its head position lies in another zone, or when any block it moves
     * would cross into another zone.
     */
    @SubscribeEvent
    public static void onPistonPre(PistonEvent.Pre event) {
        PistonStructureResolver helper = event.getStructureHelper();
        BlockPos pistonPos = event.getPos();
        BlockPos facingPos = pistonPos.relative(event.getDirection());

        // Checked before resolving the structure, so a move across a boundary is refused even when
        // there is nothing to push.
        if (!isSameTerritoryZone(event.getLevel(), pistonPos, facingPos)) {
            event.setCanceled(true);
            return;
        }

        // With no helper, or a structure that cannot move, only the head check above applies.
        if (helper == null || !helper.resolve()) {
            return;
        }

        // Blocks move in the push direction, which is the opposite of the facing when a sticky
        // piston pulls.
        for (BlockPos sourcePos : helper.getToPush()) {
            // Example: a block at x=15 (chunk 0) pushed east lands at x=16 (chunk 1), so chunks 0
            // and 1 must be the same zone.
            BlockPos targetPos = sourcePos.relative(helper.getPushDirection());
            if (!isSameTerritoryZone(event.getLevel(), sourcePos, targetPos)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Two positions are in the same zone when their territory types match and a type-specific rule
     * holds. Safe zones need the same faction and the same real-estate owner, neutral hubs the
     * same real-estate owner, and claimable land the same territory id. Any other type always
     * matches.
     */
    private static boolean isSameTerritoryZone(LevelAccessor level, BlockPos sourcePos, BlockPos targetPos) {
        TerritoryInfo sourceInfo = TerritoryMap.getTerritoryInfo(sourcePos.getX() >> 4, sourcePos.getZ() >> 4);
        TerritoryInfo targetInfo = TerritoryMap.getTerritoryInfo(targetPos.getX() >> 4, targetPos.getZ() >> 4);

        if (sourceInfo.territoryType() != targetInfo.territoryType()) {
            return false;
        }

        // Without a ServerLevel there is no saved data, and sameRealEstateOwner then treats both
        // positions as having the same owner.
        FactionWarSavedData data = level instanceof ServerLevel serverLevel
                ? FactionWarSavedData.get(serverLevel.getServer())
                : null;
        return switch (sourceInfo.territoryType()) {
            case SAFE_ZONE -> sourceInfo.safeZoneFaction().equals(targetInfo.safeZoneFaction())
                    && sameRealEstateOwner(data, sourcePos, targetPos);
            case NEUTRAL_HUB -> sameRealEstateOwner(data, sourcePos, targetPos);
            case CLAIMABLE -> sourceInfo.territoryId().equals(targetInfo.territoryId());
            default -> true;
        };
    }

    /**
     * Compares the real-estate owners of the two positions' chunks with equals; null data counts
     * as the same owner.
     */
    private static boolean sameRealEstateOwner(FactionWarSavedData data, BlockPos sourcePos, BlockPos targetPos) {
        if (data == null) {
            return true;
        }
        return data.getRealEstateChunkOwner(sourcePos.getX() >> 4, sourcePos.getZ() >> 4)
                .equals(data.getRealEstateChunkOwner(targetPos.getX() >> 4, targetPos.getZ() >> 4));
    }

    /**
     * Block items land on the clicked block when it can be replaced in this use context, such as
     * tall grass, otherwise on the neighbour across the clicked face. Other items always use the
     * neighbour, and the player's facing stands in when no face is given.
     */
    private static BlockPos resolvePlacementPos(UseItemOnBlockEvent event, ServerPlayer player, BlockPos clickedPos) {
        if (event.getItemStack().getItem() instanceof BlockItem) {
            BlockPlaceContext placeContext = new BlockPlaceContext(event.getUseOnContext());
            return event.getLevel().getBlockState(clickedPos).canBeReplaced(placeContext)
                    ? clickedPos
                    : clickedPos.relative(event.getFace() == null ? player.getDirection() : event.getFace());
        }

        return clickedPos.relative(event.getFace() == null ? player.getDirection() : event.getFace());
    }

    /**
     * Same rule for the right-click event, with a placement context built from its hand, stack and
     * hit vector.
     */
    private static BlockPos resolvePlacementPos(PlayerInteractEvent.RightClickBlock event, ServerPlayer player, BlockPos clickedPos) {
        if (event.getItemStack().getItem() instanceof BlockItem) {
            BlockPlaceContext placeContext = new BlockPlaceContext(
                    event.getEntity(),
                    event.getHand(),
                    event.getItemStack(),
                    event.getHitVec()
            );
            return event.getLevel().getBlockState(clickedPos).canBeReplaced(placeContext)
                    ? clickedPos
                    : clickedPos.relative(event.getFace() == null ? player.getDirection() : event.getFace());
        }

        return clickedPos.relative(event.getFace() == null ? player.getDirection() : event.getFace());
    }

    /**
     * Items that put a block, fluid, entity or fire into the world. These are judged as building
     * at the placement position rather than as using the clicked block.
     */
    private static boolean isPlacementLikeItem(Item item) {
        return item instanceof BlockItem
                || item instanceof BucketItem
                || item instanceof BoatItem
                || item instanceof MinecartItem
                || item instanceof ArmorStandItem
                || item instanceof HangingEntityItem
                || item instanceof EndCrystalItem
                || item instanceof FlintAndSteelItem
                || item instanceof FireChargeItem;
    }

    /**
     * A stick used by a member of the owning team on a lockable utility block in claimed territory
     * toggles that block's lock. It returns true whenever a toggle was attempted, including a
     * refused one, so the click is consumed. Otherwise it returns false and normal handling
     * continues.
     */
    private static boolean tryToggleUtilityBlockLock(ServerPlayer player, FactionWarSavedData data, BlockPos pos, BlockState state, Item heldItem) {
        if (heldItem != Items.STICK || !TerritoryAccessManager.isLockableUtilityBlock(state)) {
            return false;
        }

        var territoryInfo = TerritoryMap.getTerritoryInfo(pos.getX() >> 4, pos.getZ() >> 4);
        if (territoryInfo.territoryType() != TerritoryType.CLAIMABLE) {
            return false;
        }

        TerritoryId territoryId = territoryInfo.territoryId().orElse(null);
        // Short-circuits to null when the position belongs to no territory id, so the claim is
        // only looked up for real ids.
        TerritoryClaim claim = territoryId == null ? null : data.getTerritoryClaim(territoryId).orElse(null);
        if (territoryId == null || claim == null) {
            return false;
        }

        // Only team membership is checked here. Further refusals come back from
        // toggleLockedTerritoryBlock as IllegalStateException.
        if (data.getTeam(player.getUUID()).filter(claim.owningTeam()::equals).isEmpty()) {
            return false;
        }

        try {
            boolean locked = data.toggleLockedTerritoryBlock(player.getUUID(), territoryId, pos.getX(), pos.getY(), pos.getZ());
            player.sendSystemMessage(Component.translatable(
                    locked ? "factionwar.territory.block_lock.locked" : "factionwar.territory.block_lock.unlocked",
                    state.getBlock().getName()
            ));
        } catch (IllegalStateException exception) {
            // A null message is treated as empty. The message is matched by exact text, and any
            // unrecognised message falls back to the owner-only text.
            String message = exception.getMessage() == null ? "" : exception.getMessage();
            if ("Player is not the team owner".equals(message)) {
                sendDeniedMessage(player, Component.translatable("factionwar.territory.block_lock.owner_only"));
            } else if ("Territory war is active".equals(message)) {
                sendDeniedMessage(player, Component.translatable("factionwar.team.gui.territory_status.locked_war"));
            } else {
                sendDeniedMessage(player, Component.translatable("factionwar.territory.block_lock.owner_only"));
            }
        }
        return true;
    }

    /**
     * Same target rule as the right-click handler but with the no-argument canBeReplaced, since no
     * placement context exists here.
     */
    private static BlockPos resolveBucketTargetPos(ServerPlayer player, BlockHitResult hitResult, BucketItem bucketItem) {
        BlockPos clickedPos = hitResult.getBlockPos();
        if (bucketItem.content == Fluids.EMPTY) {
            return clickedPos;
        }
        BlockState clickedState = player.level().getBlockState(clickedPos);
        return clickedState.canBeReplaced() ? clickedPos : clickedPos.relative(hitResult.getDirection());
    }

    /**
     * A banner placed while a territory flag item is in either hand, inside claimable territory
     * owned by the player's team, becomes that territory's defense flag. Only its X and Z are
     * stored.
     */
    private static void registerDefenseFlagIfNeeded(ServerPlayer player, FactionWarSavedData data, BlockPos pos, BlockState placedState) {
        if (!(placedState.getBlock() instanceof BannerBlock)) {
            return;
        }
        // Hands are read after the placement, and either hand holding a flag item qualifies.
        if (!(player.getMainHandItem().getItem() instanceof TerritoryFlagItem)
                && !(player.getOffhandItem().getItem() instanceof TerritoryFlagItem)) {
            return;
        }

        var territoryInfo = TerritoryMap.getTerritoryInfo(pos.getX() >> 4, pos.getZ() >> 4);
        if (territoryInfo.territoryType() != TerritoryType.CLAIMABLE) {
            return;
        }

        TerritoryId territoryId = territoryInfo.territoryId().orElse(null);
        if (territoryId == null) {
            return;
        }

        TerritoryClaim claim = data.getTerritoryClaim(territoryId).orElse(null);
        // Needs a claim on the territory, and the placer's team must match its owning team.
        if (claim == null || data.getTeam(player.getUUID()).filter(claim.owningTeam()::equals).isEmpty()) {
            return;
        }

        try {
            data.updateTerritoryFlag(player.getUUID(), territoryId, pos.getX(), pos.getZ());
            player.sendSystemMessage(Component.translatable(
                    "factionwar.territory.flag.set",
                    territoryId.asString(),
                    pos.getX(),
                    pos.getY(),
                    pos.getZ()
            ));
        } catch (IllegalStateException ignored) {
            // A rejected flag update is silently ignored.
        }
    }

    /**
     * Breaking a banner at the registered flag's X and Z clears the flag. Y is not compared, so
     * any banner in that column matches.
     */
    private static void clearDefenseFlagIfNeeded(ServerPlayer player, FactionWarSavedData data, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof BannerBlock)) {
            return;
        }

        var territoryInfo = TerritoryMap.getTerritoryInfo(pos.getX() >> 4, pos.getZ() >> 4);
        if (territoryInfo.territoryType() != TerritoryType.CLAIMABLE) {
            return;
        }

        TerritoryId territoryId = territoryInfo.territoryId().orElse(null);
        if (territoryId == null) {
            return;
        }

        FactionWarSavedData.TerritorySettings settings = data.getTerritorySettings(territoryId);
        if (!settings.hasDefenseFlag() || settings.defenseFlagX() != pos.getX() || settings.defenseFlagZ() != pos.getZ()) {
            return;
        }

        data.clearTerritoryFlag(territoryId);
        player.sendSystemMessage(Component.translatable("factionwar.territory.flag.cleared", territoryId.asString()));
    }

    /**
     * Returns true for every block except a banner at the registered defense flag's X and Z in
     * claimable territory, which only the team owner may remove.
     */
    private static boolean canModifyTerritoryFlag(ServerPlayer player, FactionWarSavedData data, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof BannerBlock)) {
            return true;
        }

        var territoryInfo = TerritoryMap.getTerritoryInfo(pos.getX() >> 4, pos.getZ() >> 4);
        if (territoryInfo.territoryType() != TerritoryType.CLAIMABLE) {
            return true;
        }

        TerritoryId territoryId = territoryInfo.territoryId().orElse(null);
        if (territoryId == null) {
            return true;
        }

        FactionWarSavedData.TerritorySettings settings = data.getTerritorySettings(territoryId);
        if (!settings.hasDefenseFlag() || settings.defenseFlagX() != pos.getX() || settings.defenseFlagZ() != pos.getZ()) {
            return true;
        }

        return isTeamOwner(player, data);
    }

    /**
     * True only when the player has a team, that team is stored, and its owner UUID equals the
     * player's; any missing step gives false.
     */
    private static boolean isTeamOwner(ServerPlayer player, FactionWarSavedData data) {
        return data.getTeam(player.getUUID())
                .flatMap(data::getStoredTeam)
                .map(team -> team.owner().equals(player.getUUID()))
                .orElse(false);
    }

    /**
     * Team credited for a non-player placement: the player's own team, or the team of the player
     * who shot the projectile, else null.
     */
    private static TeamId resolveEntityActingTeam(FactionWarSavedData data, Entity entity) {
        if (entity instanceof ServerPlayer player) {
            return data.getTeam(player.getUUID()).orElse(null);
        }

        if (entity instanceof Projectile projectile
                && projectile.getOwner() instanceof ServerPlayer owner) {
            return data.getTeam(owner.getUUID()).orElse(null);
        }

        return null;
    }

    /**
     * The client may already show the block placed or the item used. Marking the inventory changed
     * and broadcasting the menu pushes the server's stacks, and the packet resends the real block
     * at the position.
     */
    private static void denyPlacement(ServerPlayer player, Component reason, BlockPos pos) {
        sendDeniedMessage(player, reason);
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        player.connection.send(new ClientboundBlockUpdatePacket(pos, player.level().getBlockState(pos)));
    }

    /**
     * One cooldown covers all reasons, and suppressed messages are dropped rather than queued.
     */
    private static void sendDeniedMessage(ServerPlayer player, Component reason) {
        long now = System.currentTimeMillis();
        Long previous = MESSAGE_COOLDOWNS.get(player.getUUID());
        if (previous != null && now - previous < MESSAGE_COOLDOWN_MS) {
            return;
        }

        MESSAGE_COOLDOWNS.put(player.getUUID(), now);
        player.sendSystemMessage(reason);
    }

    /**
     * Prunes expired entries, then records the block's state now, before any fluid lands.
     * Recording the same position again replaces the entry and extends its expiry.
     */
    private static void rememberBlockedFluidPlacement(ServerPlayer player, BlockPos pos) {
        cleanupBlockedFluidPositions();
        BLOCKED_FLUID_RESTORES.put(
                new BlockedFluidRestoreKey(player.level().dimension(), pos.asLong()),
                new BlockedFluidRestore(player.getUUID(), player.level().getBlockState(pos), System.currentTimeMillis() + BLOCKED_FLUID_MEMORY_MS)
        );
    }

    /**
     * Pruned first, so an expired entry never counts as blocked.
     */
    private static boolean isRecentlyBlockedFluidPlacement(Level level, BlockPos pos) {
        cleanupBlockedFluidPositions();
        return BLOCKED_FLUID_RESTORES.containsKey(new BlockedFluidRestoreKey(level.dimension(), pos.asLong()));
    }

    /**
     * The comparison is strict, so an entry whose expiry equals now is still active.
     */
    private static void cleanupBlockedFluidPositions() {
        long now = System.currentTimeMillis();
        BLOCKED_FLUID_RESTORES.entrySet().removeIf(entry -> entry.getValue().expiresAtMillis() < now);
    }

    /**
     * For each non-spectator player, scans loaded chunks in range for dispensers whose target
     * block borders a dispenser from another zone. The target's first seen state becomes the
     * baseline, and fluid changes after that are set back. scannedTargets collects every target
     * seen this tick, so stale baselines can be dropped at the end.
     */
    private static void enforceForeignDispenserFluidProtection(ServerLevel level) {
        Set<BlockedFluidRestoreKey> scannedTargets = new HashSet<>();

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }

            int centerChunkX = player.chunkPosition().x;
            int centerChunkZ = player.chunkPosition().z;

            for (int chunkX = centerChunkX - DISPENSER_SCAN_CHUNK_RADIUS; chunkX <= centerChunkX + DISPENSER_SCAN_CHUNK_RADIUS; chunkX++) {
                for (int chunkZ = centerChunkZ - DISPENSER_SCAN_CHUNK_RADIUS; chunkZ <= centerChunkZ + DISPENSER_SCAN_CHUNK_RADIUS; chunkZ++) {
                    // Unloaded chunks are skipped so the scan never loads them.
                    if (!level.hasChunk(chunkX, chunkZ)) {
                        continue;
                    }

                    LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                    for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                        if (!(blockEntity instanceof DispenserBlockEntity)) {
                            continue;
                        }

                        BlockState dispenserState = blockEntity.getBlockState();
                        if (!(dispenserState.getBlock() instanceof DispenserBlock) || !dispenserState.hasProperty(DispenserBlock.FACING)) {
                            continue;
                        }

                        BlockPos dispenserPos = blockEntity.getBlockPos();
                        Direction facing = dispenserState.getValue(DispenserBlock.FACING);
                        BlockPos targetPos = dispenserPos.relative(facing);
                        // Checks every dispenser around the target, not just this one; a single
                        // one across a boundary qualifies the target.
                        if (!hasForeignDispenserFacing(level, targetPos)) {
                            continue;
                        }

                        BlockedFluidRestoreKey key = new BlockedFluidRestoreKey(level.dimension(), targetPos.asLong());
                        scannedTargets.add(key);

                        BlockState currentState = level.getBlockState(targetPos);
                        BlockState previousState = FOREIGN_DISPENSER_TARGET_STATES.get(key);
                        // A first sighting only records the baseline. Air to water reverts because
                        // current is fluid, and water to air reverts because the fluid flag
                        // changed. Stone to cobblestone has no fluid on either side, so it is kept
                        // and becomes the new baseline.
                        if (previousState != null && !currentState.equals(previousState)) {
                            boolean currentFluid = !currentState.getFluidState().isEmpty();
                            boolean previousFluid = !previousState.getFluidState().isEmpty();
                            if (currentFluid != previousFluid || currentFluid) {
                                level.setBlockAndUpdate(targetPos, previousState);
                                currentState = previousState;
                            }
                        }
                        // Overlapping player squares can visit a target twice in one tick; the
                        // second visit finds the state equal to the stored one and changes
                        // nothing.
                        FOREIGN_DISPENSER_TARGET_STATES.put(key, currentState);
                    }
                }
            }
        }

        // Targets in this dimension not seen this tick are forgotten, so one that returns later
        // starts with a fresh baseline.
        FOREIGN_DISPENSER_TARGET_STATES.keySet()
                .removeIf(targetKey -> targetKey.levelKey().equals(level.dimension()) && !scannedTargets.contains(targetKey));
    }

    /**
     * Looks at all six neighbours of the target for a dispenser facing it from another zone.
     * Example: a dispenser to the west of the target is found via WEST and must face EAST, the
     * opposite direction.
     */
    private static boolean hasForeignDispenserFacing(Level level, BlockPos targetPos) {
        for (Direction direction : Direction.values()) {
            BlockPos dispenserPos = targetPos.relative(direction);
            BlockState dispenserState = level.getBlockState(dispenserPos);
            if (!(dispenserState.getBlock() instanceof DispenserBlock)
                    || !dispenserState.hasProperty(DispenserBlock.FACING)
                    || dispenserState.getValue(DispenserBlock.FACING) != direction.getOpposite()) {
                continue;
            }

            if (!isSameTerritoryZone(level, dispenserPos, targetPos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dimension plus BlockPos.asLong packed position; record equality keeps the same coordinates
     * in two dimensions apart.
     */
    private record BlockedFluidRestoreKey(ResourceKey<Level> levelKey, long blockPos) {
    }

    /**
     * Player to resync, block state to put back, and the wall-clock time after which the entry is
     * pruned.
     */
    private record BlockedFluidRestore(UUID playerId, BlockState originalState, long expiresAtMillis) {
    }
}
