// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory, not the real class.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 are the hotbar) and one offhand slot. */
public class Inventory {
    public static final int MAIN_SIZE = 36;
    public final List<ItemStack> items = new ArrayList<>();
    public final List<ItemStack> offhand = new ArrayList<>();
    public int selected;

    public Inventory() {
        for (int slot = 0; slot < MAIN_SIZE; slot++) {
            items.add(ItemStack.EMPTY);
        }
        offhand.add(ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /**
     * Merges the stack into matching stacks, then into empty slots. The stack keeps whatever did
     * not fit; true when all of it was taken.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Scans main slots in order and never fills the offhand; Minecraft tops up the selected
        // and offhand stacks first.
        for (ItemStack existing : items) {
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
            if (stack.isEmpty()) {
                return true;
            }
        }
        for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                ItemStack placed = stack.copy();
                placed.setCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
                items.set(slot, placed);
                stack.shrink(placed.getCount());
            }
        }
        return stack.isEmpty();
    }

    /** Marks the inventory as changed so it is resent; nothing is cached in the stand-in. */
    public void setChanged() {
    }
}
