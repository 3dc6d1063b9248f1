// Stand-in for Minecraft's net.minecraft.world.item.BannerItem, not the real class.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** Places the standing banner block; the stand-in has no wall placement, so the wall block is not kept. */
public class BannerItem extends BlockItem {
    public BannerItem(Block standingBlock, Block wallBlock, Properties properties) {
        super(standingBlock, properties);
    }
}
