// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils, not the real class.
package net.minecraft.nbt;

import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** Four ints: the high and low halves of the most, then the least significant bits. */
    public static IntArrayTag createUUID(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag array) || array.values().length != 4) {
            throw new IllegalArgumentException("Expected a UUID as 4 ints, got " + tag);
        }
        int[] v = array.values();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
}
