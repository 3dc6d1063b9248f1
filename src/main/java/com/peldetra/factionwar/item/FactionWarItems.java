/*
 * Declares the mod's deferred item registry and the territory flag, a banner item placed as a
 * white standing or wall banner that stacks to 16. register attaches the registry to the mod event
 * bus so the item is created during registration.
 */
package com.peldetra.factionwar.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FactionWarItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("factionwar");

    public static final DeferredItem<Item> TERRITORY_FLAG = ITEMS.register(
        "territory_flag",
        () -> new TerritoryFlagItem(
            Blocks.WHITE_BANNER,
            Blocks.WHITE_WALL_BANNER,
            new Item.Properties().stacksTo(16)
        )
    );

    private FactionWarItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
