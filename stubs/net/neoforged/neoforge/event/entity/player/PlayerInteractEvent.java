// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.PlayerInteractEvent, not the real class.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.TriState;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final ItemStack stack;
    /**
     * Starts as null in this stub, while NeoForge's field starts as InteractionResult.PASS.
     */
    private InteractionResult cancellationResult;

    protected PlayerInteractEvent(Player player, InteractionHand hand, ItemStack stack) {
        super(player);
        this.hand = hand;
        this.stack = stack;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public Level getLevel() {
        return getEntity().level();
    }

    /** What the cancelled interaction answers; null until set. */
    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        cancellationResult = result;
    }

    /** Cancelling it stops both the block use and the item use. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final BlockHitResult hitVec;
        /**
         * Cancelling leaves both fields unchanged in this stub, while NeoForge's RightClickBlock
         * sets both to FALSE when cancelled.
         */
        private TriState useBlock = TriState.DEFAULT;
        private TriState useItem = TriState.DEFAULT;

        public RightClickBlock(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitVec) {
            super(player, hand, stack);
            this.hitVec = hitVec;
        }

        public BlockPos getPos() {
            return hitVec.getBlockPos();
        }

        public Direction getFace() {
            return hitVec.getDirection();
        }

        public BlockHitResult getHitVec() {
            return hitVec;
        }

        public TriState getUseBlock() {
            return useBlock;
        }

        public void setUseBlock(TriState useBlock) {
            this.useBlock = useBlock;
        }

        public TriState getUseItem() {
            return useItem;
        }

        public void setUseItem(TriState useItem) {
            this.useItem = useItem;
        }
    }

    /** Cancelling it stops the item use. */
    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickItem(Player player, InteractionHand hand, ItemStack stack) {
            super(player, hand, stack);
        }
    }
}
