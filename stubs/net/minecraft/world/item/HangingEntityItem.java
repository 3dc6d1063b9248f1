// Stand-in for Minecraft's net.minecraft.world.item.HangingEntityItem, not the real class.
package net.minecraft.world.item;

/**
 * Using it hangs no painting or frame here, unlike Minecraft's.
 */
public class HangingEntityItem extends Item {
    public HangingEntityItem(Properties properties) {
        super(properties);
    }
}
