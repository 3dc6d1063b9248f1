// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent, not the real class.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

/** Fired once per phase of a right click on a block; cancelling it ends the click with the given result. */
public class UseItemOnBlockEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final ItemStack stack;
    private final BlockHitResult hit;
    private final UseOnContext context;
    private final UsePhase phase;
    private ItemInteractionResult cancellationResult;

    public UseItemOnBlockEvent(Player player, ItemStack stack, BlockHitResult hit, UseOnContext context, UsePhase phase) {
        this.player = player;
        this.stack = stack;
        this.hit = hit;
        this.context = context;
        this.phase = phase;
    }

    public Player getPlayer() {
        return player;
    }

    public Level getLevel() {
        return player.level();
    }

    public LogicalSide getSide() {
        return getLevel().isClientSide() ? LogicalSide.CLIENT : LogicalSide.SERVER;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public BlockPos getPos() {
        return hit.getBlockPos();
    }

    public Direction getFace() {
        return hit.getDirection();
    }

    public UseOnContext getUseOnContext() {
        return context;
    }

    public UsePhase getUsePhase() {
        return phase;
    }

    public void cancelWithResult(ItemInteractionResult result) {
        setCanceled(true);
        cancellationResult = result;
    }

    public ItemInteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public enum UsePhase {
        ITEM_BEFORE_BLOCK,
        BLOCK,
        ITEM_AFTER_BLOCK
    }
}
