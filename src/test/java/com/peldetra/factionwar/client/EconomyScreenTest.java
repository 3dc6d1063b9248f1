package com.peldetra.factionwar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.data.FactionWarSavedData;

import host.Host;
import host.TestHost;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * Tests the economy screen opened with key P. It covers sending money with its fee, listing and
 * buying through the Auction tab, the page layout with four listings, and the checks on transfers
 * and the data sent outside a market.
 */
class EconomyScreenTest {
    @Test
    void economyScreenTransfersListsBuysAndCancelsInsideTheMarket() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join pete op", "click Join Empire", "pete /faction join a", "alice hold minecraft:diamond 5", "key P");
        assertTrue(Gui.shown().contains("Balance: 1000 W"), Gui.shown());
        // Fields 4 and 5 take the recipient and the amount.
        TestHost.run("type 4 pete", "type 5 150", "click Send");
        FactionWarSavedData data = Gui.data(host);
        UUID alice = host.player("alice").getUUID();
        UUID pete = host.player("pete").getUUID();
        // Sending 150 cost alice 155, so 1000 - 155 = 845, while pete receives the full 150.
        assertEquals(845, data.getBalance(alice));
        assertEquals(1150, data.getBalance(pete));
        assertTrue(Gui.shown().contains("Balance: 845 W"), Gui.shown());

        TestHost.run("click Auction", "type 4 77", "click List Held Item");
        assertEquals(Items.DIAMOND, data.getAuctionListings().get(0).itemStack().getItem());
        assertTrue(host.player("alice").getMainHandItem().isEmpty());
        assertTrue(Gui.shown().contains("77W\n(yours)"), Gui.shown());

        // With a full inventory the bought diamonds are dropped at the buyer.
        TestHost.run("pete hold minecraft:iron_ingot 3", "as pete", "key P", "click Auction", "type 4 40", "click List Held Item");
        // Filling every main slot with 64 sticks leaves no room, so the bought diamonds are
        // dropped.
        host.player("pete").getInventory().items.replaceAll(slot -> new ItemStack(Items.STICK, 64));
        List<String> out = TestHost.run("click Buy");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[world] pete dropped minecraft:diamond x5 at ")), String.join("\n", out));
        // Pete paid alice's price of 77 plus 2 for listing his iron at 40. Alice paid 4 for
        // listing at 77 and received the full 77.
        assertEquals(1150 - 2 - 77, data.getBalance(pete));
        assertEquals(845 - 4 + 77, data.getBalance(alice));
        // Cancel removes pete's own iron listing, the only one left.
        TestHost.run("click Cancel");
        assertEquals(List.of(), data.getAuctionListings());
        assertTrue(Gui.shown().contains("No listings here."), Gui.shown());
    }

    @Test
    void fourListingsOnAPageLeaveThePageButtonsFree() {
        TestHost.fresh();
        TestHost.run("join alice op", "click Join Empire", "key P", "click Auction");
        for (int listing = 0; listing < 4; listing++) {
            TestHost.run("alice hold minecraft:diamond", "type 4 10", "click List Held Item");
        }
        assertEquals(4, Gui.screen().children().stream().filter(widget -> widget.getMessage().getString().equals("Cancel")).count());
        // With four rows of Cancel buttons, none may overlap the page buttons.
        Gui.assertWidgetsApart();
    }

    @Test
    void outsideAMarketTheScreenGetsNoDataAndTransfersAreChecked() {
        Host host = TestHost.fresh();
        List<String> out = TestHost.run("join alice op", "click Join Empire", "alice tp 700 64 100", "key P");
        assertTrue(out.contains("[alice] The auction house is not available here."), out.toString());
        // Outside a market the server sends no data, so the screen keeps its loading text.
        assertTrue(Gui.shown().contains("Loading..."), Gui.shown());

        // At 312 70 1600, near Empire's spawn, Refresh brings the data; bob joins so that a real
        // recipient exists.
        out = TestHost.run("alice tp 312 70 1600", "join bob op", "click Refresh", "type 4 alice", "type 5 10", "click Send",
            "type 4 nobody", "type 5 10", "click Send", "type 4 bob", "type 5 990", "click Send", "type 5 x", "click Send");
        assertEquals(List.of("[alice] You cannot send money to yourself.", "[alice] Player not found: nobody",
            "[alice] Not enough money. Needed with fee: 1020 W, balance: 1000 W."), out.stream().filter(line -> line.startsWith("[alice] ")).toList());
        assertTrue(Gui.shown().contains("Invalid input."), Gui.shown());
        assertEquals(1000, Gui.data(host).getBalance(host.player("alice").getUUID()));
    }
}
