// Stand-in for NeoForge's net.neoforged.neoforge.event.level.PistonEvent, not the real class.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * No Post event and no move type here, unlike NeoForge's PistonEvent.
 */
public abstract class PistonEvent extends BlockEvent {
    private final Direction direction;
    private final PistonStructureResolver structureHelper;

    protected PistonEvent(Level level, BlockPos pos, Direction direction, PistonStructureResolver structureHelper) {
        super(level, pos, level.getBlockState(pos));
        this.direction = direction;
        this.structureHelper = structureHelper;
    }

    /** The direction the piston faces. */
    public Direction getDirection() {
        return direction;
    }

    public PistonStructureResolver getStructureHelper() {
        return structureHelper;
    }

    /** The piston at pos is about to move; cancelling it stops the move. */
    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonStructureResolver structureHelper) {
            super(level, pos, direction, structureHelper);
        }
    }
}
