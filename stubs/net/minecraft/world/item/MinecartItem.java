// Stand-in for Minecraft's net.minecraft.world.item.MinecartItem, not the real class.
package net.minecraft.world.item;

public class MinecartItem extends Item {
    public MinecartItem(Properties properties) {
        super(properties);
    }
}
