// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids, not the real class.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

/**
 * Lacks Minecraft's flowing water and lava fluids.
 */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid(() -> Blocks.AIR);
    public static final Fluid WATER = new Fluid(() -> Blocks.WATER);
    public static final Fluid LAVA = new Fluid(() -> Blocks.LAVA);

    private Fluids() {
    }
}
