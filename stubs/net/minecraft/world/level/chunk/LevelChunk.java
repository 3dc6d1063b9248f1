// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk, not the real class.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A 16x16 column. Blocks never set answer from the flat world: stone from y = -64 to 63, air elsewhere. */
public class LevelChunk {
    public static final int MIN_Y = -64;
    public static final int GROUND_TOP_Y = 63;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private int highestSetY = Integer.MIN_VALUE;

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public static BlockState generatedState(int y) {
        return y >= MIN_Y && y <= GROUND_TOP_Y ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null ? state : generatedState(pos.getY());
    }

    /**
     * Stores the state and keeps the block entity in step: a new block gets a new entity (or none),
     * the same block keeps its entity with the new state. Returns the old state, or null if unchanged.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return null;
        }
        states.put(pos, state);
        highestSetY = Math.max(highestSetY, pos.getY());
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && old.getBlock() == state.getBlock()) {
            existing.setBlockState(state);
        } else {
            blockEntities.remove(pos);
            BlockEntity created = state.getBlock().newBlockEntity(pos, state);
            if (created != null) {
                blockEntities.put(pos, created);
            }
        }
        return old;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    /** The first y above the highest block of the column that the heightmap type counts. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = Math.max(GROUND_TOP_Y, highestSetY); y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_Y;
    }
}
