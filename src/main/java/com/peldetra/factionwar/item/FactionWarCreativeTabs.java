/*
 * Registers one creative inventory tab in the "factionwar" namespace, titled from a translation
 * key, with the territory flag as both its icon and its only listed item. register must be given
 * the mod event bus so the deferred tab is created.
 */
package com.peldetra.factionwar.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FactionWarCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "factionwar");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = CREATIVE_TABS.register(
        "main",
        () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.factionwar.main"))
            .icon(() -> new ItemStack(FactionWarItems.TERRITORY_FLAG.get()))
            .displayItems((parameters, output) -> output.accept(FactionWarItems.TERRITORY_FLAG.get()))
            .build()
    );

    private FactionWarCreativeTabs() {
    }

    public static void register(IEventBus modEventBus) {
        CREATIVE_TABS.register(modEventBus);
    }
}
