// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos, not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static long asLong(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos pos && pos.x == x && pos.z == z;
    }

    @Override
    public int hashCode() {
        // Equal positions hash alike, but the values differ from Minecraft's own ChunkPos hash.
        return Long.hashCode(asLong(x, z));
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
