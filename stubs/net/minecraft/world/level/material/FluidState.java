// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState, not the real class.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

/** The fluid in a block; every fluid block of the stand-in is a source. */
public final class FluidState {
    private final Fluid type;

    public FluidState(Fluid type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return !isEmpty();
    }

    /** The block that holds this fluid, e.g. water for Fluids.WATER and air for Fluids.EMPTY. */
    public BlockState createLegacyBlock() {
        return type.legacyBlock.get().defaultBlockState();
    }
}
