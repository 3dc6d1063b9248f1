// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap, not the real class.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    /** Which blocks count as the top of a column; the stand-in has no leaves, so NO_LEAVES is motion blocking. */
    public enum Types {
        /**
         * Minecraft also has MOTION_BLOCKING and OCEAN_FLOOR types.
         */
        WORLD_SURFACE(state -> !state.isAir()),
        MOTION_BLOCKING_NO_LEAVES(state -> state.blocksMotion() || !state.getFluidState().isEmpty());

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
