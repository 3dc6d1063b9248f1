// Stand-in for Minecraft's net.minecraft.world.level.Level, not the real class.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

/** A dimension's blocks, stored per chunk on top of a flat world (stone up to y = 63, air above). */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /**
     * This is always null in the stub, while a server-side Minecraft level returns its server.
     */
    public MinecraftServer getServer() {
        return null;
    }

    public long getGameTime() {
        return gameTime;
    }

    public int getSeaLevel() {
        return 63;
    }

    public int getMinBuildHeight() {
        return LevelChunk.MIN_Y;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    /** True once the chunk has been loaded, by getChunk or by a block set in it. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), key -> new LevelChunk(new ChunkPos(chunkX, chunkZ)));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk != null ? chunk.getBlockState(pos) : LevelChunk.generatedState(pos.getY());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    /** False outside the build height or when the block already had this state. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) {
            return false;
        }
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state) != null;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** The first free y above the column's top block of the given kind, e.g. 64 on untouched ground. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x, z);
    }

    /** True when no block stands at or above the position's y in its column. */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }
}
