// Stand-in for Minecraft's net.minecraft.nbt.IntTag, not the real class.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override
    public int getId() {
        return TAG_INT;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
