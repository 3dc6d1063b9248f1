// Stand-in for Minecraft's net.minecraft.world.level.block.DispenserBlock, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class DispenserBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");

    public DispenserBlock() {
        super(true, true);
        // The default state holds only FACING; Minecraft's dispenser also has a TRIGGERED
        // property.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    /** Faces away from the placing player's nearest looking direction. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DispenserBlockEntity(pos, state);
    }
}
