// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag, not the real class.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Equals compares array identity here; Minecraft compares contents.
 */
public record LongArrayTag(long[] values) implements Tag {
    @Override
    public int getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public String toString() {
        return Arrays.stream(values).mapToObj(v -> v + "L").collect(Collectors.joining(",", "[L;", "]"));
    }
}
