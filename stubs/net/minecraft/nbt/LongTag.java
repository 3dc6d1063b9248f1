// Stand-in for Minecraft's net.minecraft.nbt.LongTag, not the real class.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    @Override
    public int getId() {
        return TAG_LONG;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
