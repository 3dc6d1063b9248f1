/*
 * Checks the bed command under both its names and two op-only tools: auction listing removal and
 * the chunk report of /territory. The bed part moves alice from having no bed point, to a bed she
 * has used, to a cooldown marked directly in saved data. It then restarts and expects both command
 * names to report the remaining minutes. The auction part creates bob's listing directly in saved
 * data and checks that removal is refused to bob and works once for alice. It also checks that the
 * removal survives a restart.
 */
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
        // The exact reply for a player with no bed respawn point. It is compared verbatim with the
        // output.
        String noBed = "[alice] \uC124\uC815\uB41C \uCE68\uB300 \uB9AC\uC2A4\uD3F0 \uC9C0\uC810\uC774 \uC5C6\uC2B5\uB2C8\uB2E4.";
        List<String> out = TestHost.run("join alice", "alice /bed");
        expect(out, noBed);

        // Joining a faction sets a forced respawn point at the faction spawn, which is no bed.
        out = TestHost.run("join op op", "op /faction admin set alice a", "alice /\uCE68\uB300");
        expect(out, noBed);
        // Placing a bed and using it sets alice's bed respawn point, so the alias now reports it
        // as available.
        out = TestHost.run("alice tp 120 64 120", "alice place 121 64 120 minecraft:red_bed", "alice use 121 64 120", "alice /\uCE68\uB300");
        expect(out, "[alice] \uCE68\uB300 \uB9AC\uC2A4\uD3F0 \uAC00\uB2A5");
        // Marking the bed as used now starts a cooldown, so the check after the restart sees time
        // left.
        FactionWarSavedData.get(host.server()).markBedRespawnUsed(host.player("alice").getUUID(), System.currentTimeMillis());
        out = TestHost.run("restart", "join alice", "alice /bed", "alice /\uCE68\uB300");
        // One line from each command name, both with whole minutes remaining, makes the count 2.
        assertEquals(2, out.stream().filter(line -> line.matches("\\[alice] \uCE68\uB300 \uB9AC\uC2A4\uD3F0 \uB0A8\uC740 \uC2DC\uAC04: \\d+\uBD84")).count(),
                String.join("\n", out));
    }

    @Test
    void auctionRemovalAndTerritoryAreForOpsOnly() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob");
        ServerPlayer bob = host.player("bob");
        // The listing is created directly for bob with three sticks, so its id is known before any
        // command runs.
        int id = FactionWarSavedData.get(host.server()).createAuctionListing(bob.getUUID(), "bob", new ItemStack(Items.STICK, 3), 50, AuctionMarket.A_SAFE_ZONE).id();
        // bob is not an op, so both of his commands are unknown to him. alice's second removal
        // finds nothing. /territory reports chunk, zone type and bounds at two positions.
        List<String> out = TestHost.run("bob /auction admin remove " + id, "bob /territory", "alice /auction admin remove " + id,
                "alice /auction admin remove " + id, "alice tp 100 70 100", "alice /territory", "alice tp 1500 70 2800", "alice /territory");
        expect(out, "[alice] Removed auction listing #" + id + " from bob.", "[alice] Auction listing not found: " + id,
                "[alice] Chunk 6, 6 | type SAFE_ZONE | safe zone faction Empire | territory - | chunk X 0..39, Z 0..199",
                "[alice] Chunk 93, 175 | type NEUTRAL_HUB | safe zone faction - | territory - | chunk X 70..129, Z 160..199");
        assertEquals(2, out.stream().filter(line -> line.startsWith("[bob] Unknown or incomplete command")).count(), String.join("\n", out));

        TestHost.run("restart", "join alice op");
        // The removed listing stays gone after the restart.
        assertEquals(Optional.empty(), FactionWarSavedData.get(host.server()).getAuctionListing(id));
    }

    /**
     * Passes when every given line appears anywhere in the output, in any order, with other lines
     * allowed. The failure message is built only on failure.
     */
    private static void expect(List<String> out, String... lines) {
        assertTrue(out.containsAll(List.of(lines)), () -> String.join("\n", out));
    }
}
