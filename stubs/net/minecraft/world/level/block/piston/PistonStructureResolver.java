// Stand-in for Minecraft's net.minecraft.world.level.block.piston.PistonStructureResolver, not the real class.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Works out which blocks a piston moves: the line of blocks in front of it, up to 12, or for a
 * sticky piston that retracts, the line starting two blocks in front, pulled back toward it. A line that
 * meets air, a fluid or a replaceable block ends there; a block without collision (torch, lever,
 * banner) is destroyed and ends it; a block with a block entity (chest, dispenser) cannot move.
 */
public class PistonStructureResolver {
    public static final int MAX_PUSH_DEPTH = 12;
    private final Level level;
    private final Direction pushDirection;
    private final BlockPos startPos;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
        this.startPos = extending ? pistonPos.relative(pistonDirection) : pistonPos.relative(pistonDirection).relative(pistonDirection);
    }

    /**
     * Unlike Minecraft, each block's push reaction is ignored, so obsidian moves here, and blocks
     * stuck to slime or honey are never dragged along.
     */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos pos = startPos;
        while (true) {
            if (pos.getY() < level.getMinBuildHeight() || pos.getY() >= level.getMaxBuildHeight()) {
                return false;
            }
            BlockState state = level.getBlockState(pos);
            if (state.canBeReplaced()) {
                return true;
            }
            if (!state.blocksMotion()) {
                toDestroy.add(pos);
                return true;
            }
            if (state.hasBlockEntity() || toPush.size() >= MAX_PUSH_DEPTH) {
                return false;
            }
            toPush.add(pos);
            pos = pos.relative(pushDirection);
        }
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }

    public Direction getPushDirection() {
        return pushDirection;
    }
}
