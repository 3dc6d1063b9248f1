// Stand-in for Minecraft's net.minecraft.nbt.ListTag, not the real class.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    @Override
    public int size() {
        return tags.size();
    }

    /**
     * Takes any tag; Minecraft's ListTag throws when types are mixed.
     */
    @Override
    public void add(int index, Tag tag) {
        tags.add(index, tag);
    }

    @Override
    public int getId() {
        return TAG_LIST;
    }

    @Override
    public String toString() {
        return tags.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
