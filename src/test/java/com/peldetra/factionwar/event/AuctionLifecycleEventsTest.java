/*
 * Checks that a listing whose expiry lies in the past is settled when its seller logs in: the
 * seller is told, and the listed items return to the inventory.
 */
package com.peldetra.factionwar.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.economy.AuctionMarket;

import host.Host;
import host.TestHost;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;

class AuctionLifecycleEventsTest {
    @Test
    void atLoginExpiredListingsGoBackToTheirSeller() throws IOException {
        Host host = TestHost.fresh();
        TestHost.run("join au1");
        FactionWarSavedData.get(host.server()).createAuctionListing(host.player("au1").getUUID(), "au1", new ItemStack(Items.DIAMOND, 3), 100,
                AuctionMarket.A_SAFE_ZONE);
        Path world = host.server().getWorldPath(LevelResource.ROOT);
        // The server is stopped first, so auction.json is on disk and the edit below is what the
        // next start reads.
        host.stop();
        Path auctions = world.resolve("factionwar/auction.json");
        // Every expiresAtMillis becomes 1, a moment just after the epoch and so long past. The
        // pattern expects a colon followed by one space; with other spacing the file would be left
        // unchanged.
        Files.writeString(auctions, Files.readString(auctions).replaceAll("\"expiresAtMillis\": \\d+", "\"expiresAtMillis\": 1"));
        host.newWorld(world);
        List<String> out = TestHost.run("join au1");
        assertTrue(out.containsAll(List.of("[au1] Your listing of item.minecraft.diamond has expired.", "[au1] Returned 3 item(s) from the auction house.")));
        // The count is summed over all inventory slots, since the 3 diamonds may land in any
        // stack.
        assertEquals(3, host.player("au1").getInventory().items.stream().filter(stack -> stack.getItem() == Items.DIAMOND).mapToInt(ItemStack::getCount).sum());
    }
}
