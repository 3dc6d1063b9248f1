// Stand-in for Minecraft's net.minecraft.world.item.Item, not the real class.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Item implements ItemLike {
    private static final double EYE_HEIGHT = 1.62D;
    private static final double BLOCK_REACH = 4.5D;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public String getDescriptionId() {
        return "item." + BuiltInRegistries.ITEM.getKey(this).toString().replace(':', '.');
    }

    /** Right-click on a block with this item; plain items do nothing. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Right-click with this item held (in the air, or after a block click that did nothing); plain items do nothing. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /**
     * Follows the player's line of sight from eye height up to 4.5 blocks and returns the first
     * block with a shape, or a fluid when the mode allows it; a miss when nothing is in reach.
     */
    public static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluidMode) {
        // This stub steps along the ray every 0.01 blocks from a fixed eye height of 1.62 and
        // treats any struck block as a full cube. Minecraft clips exactly against block shapes
        // from the player's real eye position.
        double yaw = Math.toRadians(player.getYRot());
        double pitch = Math.toRadians(player.getXRot());
        double dirX = -Math.sin(yaw) * Math.cos(pitch);
        double dirY = -Math.sin(pitch);
        double dirZ = Math.cos(yaw) * Math.cos(pitch);
        double eyeY = player.getY() + EYE_HEIGHT;
        BlockPos previous = BlockPos.containing(player.getX(), eyeY, player.getZ());
        for (double t = 0.0D; t <= BLOCK_REACH; t += 0.01D) {
            Vec3 point = new Vec3(player.getX() + dirX * t, eyeY + dirY * t, player.getZ() + dirZ * t);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            BlockState state = level.getBlockState(pos);
            FluidState fluid = state.getFluidState();
            boolean solidHit = !state.isAir() && fluid.isEmpty();
            boolean fluidHit = fluidMode == ClipContext.Fluid.ANY && !fluid.isEmpty()
                    || fluidMode == ClipContext.Fluid.SOURCE_ONLY && fluid.isSource();
            if (solidHit || fluidHit) {
                Direction face = pos.equals(previous)
                        ? Direction.getNearest(-dirX, -dirY, -dirZ)
                        : Direction.getNearest(previous.getX() - pos.getX(), previous.getY() - pos.getY(), previous.getZ() - pos.getZ());
                return new BlockHitResult(point, face, pos, pos.equals(previous));
            }
            previous = pos;
        }
        Vec3 end = new Vec3(player.getX() + dirX * BLOCK_REACH, eyeY + dirY * BLOCK_REACH, player.getZ() + dirZ * BLOCK_REACH);
        return BlockHitResult.miss(end, Direction.getNearest(dirX, dirY, dirZ), BlockPos.containing(end.x, end.y, end.z));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
