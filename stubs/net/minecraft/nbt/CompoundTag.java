// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, not the real class.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/** Named tags. A getter for a missing key or a tag of another type gives 0, false, "" or an empty tag. */
public class CompoundTag implements Tag {
    /**
     * Keeps keys in insertion order, so toString lists them as they were put; Minecraft's
     * CompoundTag keeps them in a HashMap, whose order differs.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, new IntTag(value));
    }

    public void putLong(String key, long value) {
        put(key, new LongTag(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    public void putUUID(String key, UUID value) {
        put(key, NbtUtils.createUUID(value));
    }

    public void putLongArray(String key, long[] value) {
        put(key, new LongArrayTag(value));
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.getAsString() : "";
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public long getLong(String key) {
        Tag tag = tags.get(key);
        if (tag instanceof ByteTag t) {
            return t.value();
        }
        if (tag instanceof IntTag t) {
            return t.value();
        }
        return tag instanceof LongTag t ? t.value() : 0L;
    }

    public boolean getBoolean(String key) {
        return getLong(key) != 0;
    }

    public UUID getUUID(String key) {
        return NbtUtils.loadUUID(tags.get(key));
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag tag ? tag.values() : new long[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** The list under key when it is empty or holds tags of elementType, else a new empty list. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public int getId() {
        return TAG_COMPOUND;
    }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.quote(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
