/*
 * Drives the auction house screen through the test host's scripted client. The first test has
 * alice list six items, then acts as bob to check the listing count, paging, a search with a
 * purchase, the sort toggle and the filter; finally alice cancels a listing. The second test
 * checks that where no market applies, only an actionbar hint shows and no screen opens.
 */
package com.peldetra.factionwar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.client.gui.AuctionHouseScreen;
import com.peldetra.factionwar.client.gui.AuctionListingScreen;

import host.Host;
import host.TestHost;
import java.util.List;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class AuctionHouseScreenTest {
    @Test
    void auctionHouseListsSearchesSortsPagesBuysAndCancels() {
        Host host = TestHost.fresh();
        // On her first join alice clicks Join Empire on the forced faction choice. "key [" then
        // opens the auction house, and List Item with an item in hand moves to the listing screen.
        TestHost.run("join alice op", "join bob op", "click Join Empire", "bob /faction join a", "alice hold minecraft:diamond 5", "key [", "click List Item");
        assertInstanceOf(AuctionListingScreen.class, Gui.screen());
        TestHost.run("type 1 60", "click List Item");
        assertInstanceOf(AuctionHouseScreen.class, Gui.screen());
        // Each pair is an item id and its price; together with the diamonds at 60 this makes six
        // listings.
        String[][] more = {{"iron_ingot", "30"}, {"diamond_sword", "90"}, {"cooked_beef", "10"}, {"stick", "5"}, {"arrow", "20"}};
        for (String[] item : more) {
            TestHost.run("alice hold minecraft:" + item[0], "click List Item", "type 1 " + item[1], "click List Item");
        }
        assertEquals(6, Gui.data(host).getAuctionListings().size());

        TestHost.run("as bob", "key [");
        assertTrue(Gui.shown().contains("6 listings"), Gui.shown());
        assertTrue(Gui.shown().contains("item.minecraft.stick x1"), Gui.shown());
        TestHost.run("click >");
        // The sword is on the second page, and the stick, shown on the first page, is not.
        assertTrue(Gui.shown().contains("item.minecraft.diamond_sword x1\nSeller: alice\nPrice: 90 W"), Gui.shown());
        assertFalse(Gui.shown().contains("stick"), Gui.shown());

        // A search keeps each Buy button beside its own row.
        TestHost.run("type 5 diamond", "click Buy");
        assertEquals(Items.DIAMOND, host.player("bob").getMainHandItem().getItem());
        // The search and purchase took bob's diamonds off the market, leaving five listings.
        assertEquals(5, Gui.data(host).getAuctionListings().size());

        TestHost.run("click Sort: Price Low-High", "click All Items");
        assertTrue(Gui.shown().contains("Sort: Price High-Low"), Gui.shown());
        // The search text survives the sort and filter clicks, so of the five listings left only
        // the sword still matches "diamond".
        assertTrue(Gui.shown().contains("1 listings\n"), Gui.shown());
        assertTrue(Gui.shown().contains("item.minecraft.diamond_sword x1"), Gui.shown());

        TestHost.run("as alice", "key [", "click My Listings", "click Cancel");
        assertEquals(4, Gui.data(host).getAuctionListings().size());
        // Cancelling returns the listed stick to alice's main hand.
        assertEquals(Items.STICK, host.player("alice").getMainHandItem().getItem());
    }

    @Test
    void whereNoMarketResolvesOnlyTheHintShows() {
        TestHost.fresh();
        List<String> out = TestHost.run("join alice op", "click Join Empire", "alice tp 700 64 100", "key [");
        assertTrue(out.contains("[alice actionbar] No auction house in the wilderness. Go to your safe zone or the neutral hub."), out.toString());
        assertNull(Gui.screen());
        out = TestHost.run("alice tp 2600 64 100", "key [");
        assertTrue(out.contains("[alice actionbar] The auction house is not available here."), out.toString());
        assertNull(Gui.screen());
        TestHost.run("alice tp 1600 64 3000", "key [");
        assertInstanceOf(AuctionHouseScreen.class, Gui.screen());
        assertTrue(Gui.shown().contains("Market: Neutral Market"), Gui.shown());
    }
}
