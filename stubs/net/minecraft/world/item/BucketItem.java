// Stand-in for Minecraft's net.minecraft.world.item.BucketItem, not the real class.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    /** The fluid inside, Fluids.EMPTY for an empty bucket. */
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }
}
