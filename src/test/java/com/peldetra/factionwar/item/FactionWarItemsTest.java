/*
 * Starts a fresh host and checks that the registries hold the territory flag as a
 * TerritoryFlagItem and a main creative tab titled Faction War, with the flag as its icon.
 */
package com.peldetra.factionwar.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import host.TestHost;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class FactionWarItemsTest {
    @Test
    void theFlagAndTheCreativeTabAreRegisteredThroughTheModBus() {
        TestHost.fresh();
        Item flag = BuiltInRegistries.ITEM.get(ResourceLocation.parse("factionwar:territory_flag"));
        assertInstanceOf(TerritoryFlagItem.class, flag);
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("factionwar:main"));
        assertEquals("Faction War", tab.getDisplayName().getString());
        assertEquals(flag, tab.getIconItem().getItem());
        // Comparing whole lists also fails if the tab shows any other item or shows the flag
        // twice.
        assertEquals(List.of(flag), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }
}
