// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag, not the real class.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Equals compares array identity here; Minecraft compares contents.
 */
public record IntArrayTag(int[] values) implements Tag {
    @Override
    public int getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public String toString() {
        return Arrays.stream(values).mapToObj(Integer::toString).collect(Collectors.joining(",", "[I;", "]"));
    }
}
