// Stand-in for Minecraft's net.minecraft.world.item.FireChargeItem, not the real class.
package net.minecraft.world.item;

/**
 * Using it lights nothing here, unlike Minecraft's, which sets fire at the clicked face.
 */
public class FireChargeItem extends Item {
    public FireChargeItem(Properties properties) {
        super(properties);
    }
}
