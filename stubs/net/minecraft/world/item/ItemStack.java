// Stand-in for Minecraft's net.minecraft.world.item.ItemStack, not the real class.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** An item, a count and data components (only custom_name in the stand-in). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /**
     * Sees only components set on this stack, unlike Minecraft, where has and get also find the
     * item's default components.
     */
    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    /**
     * Returns nothing, whereas Minecraft's set gives back the value it replaced.
     */
    public <T> void set(DataComponentType<? super T> type, T value) {
        if (value == null) {
            components.remove(type);
        } else {
            components.put(type, value);
        }
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId();
    }

    /** The custom name when one is set, otherwise the item's translated name. */
    public Component getHoverName() {
        Component customName = get(DataComponents.CUSTOM_NAME);
        return customName != null ? customName : Component.translatable(getDescriptionId());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem() && first.components.equals(second.components);
    }

    /** Writes {id, count, components}; an empty stack cannot be written. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        Component customName = get(DataComponents.CUSTOM_NAME);
        if (customName != null) {
            CompoundTag componentTag = new CompoundTag();
            // The name is stored as plain text from getString, so styles and translations are lost
            // and the registries argument goes unused; Minecraft writes the whole text component.
            componentTag.putString(DataComponents.CUSTOM_NAME.toString(), customName.getString());
            tag.put("components", componentTag);
        }
        return tag;
    }

    /** Reads what save wrote; a tag without an id or with an unknown item gives EMPTY. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (!tag.contains("id")) {
            return EMPTY;
        }
        String id = tag.getString("id");
        int colon = id.indexOf(':');
        Item item = BuiltInRegistries.ITEM.get(colon < 0
                ? ResourceLocation.fromNamespaceAndPath("minecraft", id)
                : ResourceLocation.fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1)));
        if (item == null) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        String nameKey = DataComponents.CUSTOM_NAME.toString();
        if (tag.contains("components") && tag.getCompound("components").contains(nameKey)) {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(tag.getCompound("components").getString(nameKey)));
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
