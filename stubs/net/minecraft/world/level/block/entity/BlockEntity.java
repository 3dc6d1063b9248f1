// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity, not the real class.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos worldPosition;
    private BlockState blockState;

    /**
     * Takes no BlockEntityType, unlike Minecraft's constructor, which also takes the entity's
     * type.
     */
    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }
}
