// Stand-in for Minecraft's net.minecraft.world.item.BoatItem, not the real class.
package net.minecraft.world.item;

/**
 * Overrides nothing here; Minecraft's places a boat when used.
 */
public class BoatItem extends Item {
    public BoatItem(Properties properties) {
        super(properties);
    }
}
