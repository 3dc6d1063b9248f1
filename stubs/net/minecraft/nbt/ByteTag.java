// Stand-in for Minecraft's net.minecraft.nbt.ByteTag, not the real class.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override
    public int getId() {
        return TAG_BYTE;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
