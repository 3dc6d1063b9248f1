package com.peldetra.factionwar.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.economy.AuctionMarket;

import java.util.List;
import java.util.Optional;

import host.Host;
import host.TestHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** /bed and its Korean alias, /auction admin remove and /territory. */
class AdminToolCommandTest {
    @Test
    void bedTellsTheCooldownUnderBothNamesAcrossRestart() {
        Host host = TestHost.fresh();
        List<String> out = TestHost.run("join alice", "alice /bed");
        expect(out, "[alice] 설정된 침대 리스폰 지점이 없습니다.");

        // Joining a faction sets the respawn point at the faction spawn.
        out = TestHost.run("join op op", "op /faction admin set alice a", "alice /침대");
        expect(out, "[alice] 침대 리스폰 가능");
        FactionWarSavedData.get(host.server()).markBedRespawnUsed(host.player("alice").getUUID(), System.currentTimeMillis());
        out = TestHost.run("restart", "join alice", "alice /bed", "alice /침대");
        assertEquals(2, out.stream().filter(line -> line.matches("\\[alice] 침대 리스폰 남은 시간: \\d+분")).count(), String.join("\n", out));
    }

    @Test
    void auctionRemovalAndTerritoryAreForOpsOnly() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob");
        ServerPlayer bob = host.player("bob");
        int id = FactionWarSavedData.get(host.server()).createAuctionListing(bob.getUUID(), "bob", new ItemStack(Items.STICK, 3), 50, AuctionMarket.A_SAFE_ZONE).id();
        List<String> out = TestHost.run("bob /auction admin remove " + id, "bob /territory", "alice /auction admin remove " + id,
                "alice /auction admin remove " + id, "alice tp 100 70 100", "alice /territory", "alice tp 1500 70 2800", "alice /territory");
        expect(out, "[alice] Removed auction listing #" + id + " from bob.", "[alice] Auction listing not found: " + id,
                "[alice] Chunk 6, 6 | type SAFE_ZONE | safe zone faction Empire | territory - | chunk X 0..39, Z 0..199",
                "[alice] Chunk 93, 175 | type NEUTRAL_HUB | safe zone faction - | territory - | chunk X 70..129, Z 160..199");
        assertEquals(2, out.stream().filter(line -> line.startsWith("[bob] Unknown or incomplete command")).count(), String.join("\n", out));

        TestHost.run("restart", "join alice op");
        assertEquals(Optional.empty(), FactionWarSavedData.get(host.server()).getAuctionListing(id));
    }

    private static void expect(List<String> out, String... lines) {
        assertTrue(out.containsAll(List.of(lines)), () -> String.join("\n", out));
    }
}
