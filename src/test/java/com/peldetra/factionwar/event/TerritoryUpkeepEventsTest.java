/*
 * Checks the daily upkeep on alice's claim. It is taken from guild Red's vault once a day, a claim
 * whose upkeep cannot be paid is removed, and one that cannot pay during a war passes to the
 * attacking guild.
 */
package com.peldetra.factionwar.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.UUID;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TeamId;

import host.Host;
import host.TestHost;
import org.junit.jupiter.api.Test;

class TerritoryUpkeepEventsTest {
    @Test
    void theDailyUpkeepIsPaidOnceADayAndAnUnpaidClaimIsLostToNobodyOrToItsAttacker() {
        Host host = Claims.claimed("join up1 op", "up1 /faction join b", "up1 /guild create Blue", "tick 20");
        FactionWarSavedData data = Claims.data(host);
        UUID alice = host.player("alice").getUUID();
        TeamId red = new TeamId(Faction.A, "Red");
        int cost = data.getTerritoryUpkeepCost(Claims.CLAIM);
        // Giving alice the cost and then depositing it fills the vault with one day's upkeep
        // without changing her balance.
        data.addBalance(alice, cost);
        data.depositToTeamVault(alice, cost, "alice");
        // Marking yesterday as processed makes today's upkeep due on the next tick.
        data.markTerritoryUpkeepProcessed(LocalDate.now().minusDays(1));
        TestHost.run("tick 20");
        assertEquals(0, data.getTeamVaultBalance(red));
        assertTrue(data.getTerritoryClaim(Claims.CLAIM).isPresent());
        // The vault is now empty, so the claim surviving shows no second charge on the same day.
        TestHost.run("tick 20");
        assertTrue(data.getTerritoryClaim(Claims.CLAIM).isPresent(), "nothing more is due on the same day");

        data.markTerritoryUpkeepProcessed(LocalDate.now().minusDays(1));
        TestHost.run("tick 20");
        assertTrue(data.getTerritoryClaim(Claims.CLAIM).isEmpty(), "unpaid, the claim is neutralized");

        data.addBalance(alice, 1000);
        // The 1000 covers the new claim. alice still stands on the claim ground, and Blue declares
        // war on it.
        TestHost.run("alice /claim", "alice /war admin declare_in_1m b Blue");
        data.markTerritoryUpkeepProcessed(LocalDate.now().minusDays(1));
        TestHost.run("tick 20");
        assertEquals("Blue", data.getTerritoryClaim(Claims.CLAIM).orElseThrow().owningTeam().name(), "unpaid during a war, the attacker gets it");
    }
}
