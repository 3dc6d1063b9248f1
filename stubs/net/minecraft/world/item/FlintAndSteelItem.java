// Stand-in for Minecraft's net.minecraft.world.item.FlintAndSteelItem, not the real class.
package net.minecraft.world.item;

/**
 * Using it lights no fire and wears no durability here, unlike Minecraft's.
 */
public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) {
        super(properties);
    }
}
