// Stand-in for Minecraft's net.minecraft.world.item.ArmorStandItem, not the real class.
package net.minecraft.world.item;

/**
 * Overrides nothing here; Minecraft's places an armor stand when used on a block.
 */
public class ArmorStandItem extends Item {
    public ArmorStandItem(Properties properties) {
        super(properties);
    }
}
