// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext, not the real class.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

/** Placement of a block item: into the clicked block when it is replaceable, else next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this(new UseOnContext(player.level(), player, hand, itemStack, hitResult));
    }

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.replaceClicked = context.getLevel().getBlockState(context.getClickedPos()).canBeReplaced(this);
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }

    public boolean canPlace() {
        return getLevel().getBlockState(getClickedPos()).canBeReplaced(this);
    }

    /** Straight up or down when the player looks more than 45 degrees that way, else the horizontal facing. */
    public Direction getNearestLookingDirection() {
        Player player = getPlayer();
        if (player == null) {
            return Direction.NORTH;
        }
        if (player.getXRot() > 45.0F) {
            return Direction.DOWN;
        }
        return player.getXRot() < -45.0F ? Direction.UP : player.getDirection();
    }
}
