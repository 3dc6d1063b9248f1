// Stand-in for Minecraft's net.minecraft.core.BlockPos, not the real class.
package net.minecraft.core;

public final class BlockPos {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos immutable() {
        return this;
    }

    /** Packs x and z into 26 bits each and y into 12 bits; BlockPos.of reverses it. */
    public static long asLong(int x, int y, int z) {
        long xzMask = (1L << XZ_BITS) - 1L;
        return ((x & xzMask) << (XZ_BITS + Y_BITS)) | ((z & xzMask) << Y_BITS) | (y & ((1L << Y_BITS) - 1L));
    }

    public long asLong() {
        return asLong(x, y, z);
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed >> (XZ_BITS + Y_BITS));
        int z = (int) ((packed << XZ_BITS) >> (XZ_BITS + Y_BITS));
        int y = (int) ((packed << (64 - Y_BITS)) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }

    @Override
    public int hashCode() {
        // Hashes the packed long, so hashes differ from Minecraft's, which mixes x, y and z with
        // the multiplier 31.
        return Long.hashCode(asLong());
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
