package com.peldetra.factionwar.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;

import java.util.Optional;

import host.Host;
import host.TestHost;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class ClaimServiceTest {
    @Test
    void aClaimIsPaidAndStoredAndEveryRefusalLeavesMoneyAndClaimsAlone() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob op", "join carol op", "join dave op",
                "alice /faction join a", "bob /faction join a", "carol /faction join b", "dave /faction join a",
                "alice /guild create Alpha", "bob /guild create Bravo", "carol /guild create Charlie");
        FactionWarSavedData data = FactionWarSavedData.get(host.server());
        TerritoryId cell = new TerritoryId(0, 0);

        // Chunk 6 is Faction A's safe zone; chunk 45 lies in grid cell (0, 0).
        TestHost.run("alice tp 100 64 40", "dave tp 720 64 40");
        assertRefused("This area cannot be claimed.", host.player("alice"), data);
        assertRefused("You must be in a guild to claim territory.", host.player("dave"), data);

        TestHost.run("alice tp 720 64 40", "bob tp 720 64 40", "carol tp 720 64 40");
        ClaimResult claimed = ClaimService.claimCurrentTerritory(host.player("alice"), data);
        assertTrue(claimed.success(), claimed.message().getString());
        TeamId alpha = new TeamId(Faction.A, "Alpha");
        assertEquals(Optional.of(new TerritoryClaim(cell, Faction.A, alpha)), data.getTerritoryClaim(cell));
        assertEquals(0, data.getBalance(host.player("alice").getUUID()));

        assertRefused("Your guild already owns this territory.", host.player("alice"), data);
        assertRefused("Another guild of your faction owns this territory.", host.player("bob"), data);
        assertRefused("The enemy holds this territory. Declare war to take it.", host.player("carol"), data);
        assertEquals(Optional.of(alpha), data.getTerritoryClaim(cell).map(TerritoryClaim::owningTeam));

        // Alice has spent everything; the next cell east (chunk 55) stays unclaimed.
        TestHost.run("alice tp 880 64 40");
        assertRefused("Not enough money. Needed: 1000 W, balance: 0 W.", host.player("alice"), data);
        assertEquals(Optional.empty(), data.getTerritoryClaim(new TerritoryId(1, 0)));
        for (String name : new String[] {"bob", "carol", "dave"}) {
            assertEquals(1000, data.getBalance(host.player(name).getUUID()), name);
        }
    }

    private static void assertRefused(String message, ServerPlayer player, FactionWarSavedData data) {
        ClaimResult result = ClaimService.claimCurrentTerritory(player, data);
        assertFalse(result.success());
        assertEquals(message, result.message().getString());
    }
}
