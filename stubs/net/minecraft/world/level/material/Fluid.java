// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid, not the real class.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public class Fluid {
    final Supplier<Block> legacyBlock;

    public Fluid(Supplier<Block> legacyBlock) {
        this.legacyBlock = legacyBlock;
    }

    /**
     * Makes a new state per call; Minecraft shares one.
     */
    public FluidState defaultFluidState() {
        return new FluidState(this);
    }
}
