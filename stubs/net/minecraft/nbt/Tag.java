// Stand-in for Minecraft's net.minecraft.nbt.Tag, not the real class.
package net.minecraft.nbt;

/** A value in an NBT tree; toString() gives its SNBT text, which TagParser reads back. */
public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;

    int getId();

    default String getAsString() {
        return toString();
    }
}
