/*
 * Territory flag that acts as a vanilla banner item, passing its standing block, wall block and
 * properties straight to BannerItem.
 */
package com.peldetra.factionwar.item;

import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class TerritoryFlagItem extends BannerItem {
    public TerritoryFlagItem(Block standingBlock, Block wallBlock, Item.Properties properties) {
        super(standingBlock, wallBlock, properties);
    }
}
