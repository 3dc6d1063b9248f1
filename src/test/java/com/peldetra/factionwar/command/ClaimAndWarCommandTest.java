/*
 * Exercises claiming and war commands against the costs an admin sets, then restarts to check what
 * persists. Each test scripts commands through TestHost and then matches expected chat lines with
 * expect or reads FactionWarSavedData. Claiming shows the default and per-territory costs and the
 * refusal when money runs short. The war test declares, cancels and schedules wars, and lets
 * unpaid upkeep award a territory to its attacker. The last test writes a broken war rules file
 * before anyone joins and expects the default cost.
 */
package com.peldetra.factionwar.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import host.Host;
import host.TestHost;
import org.junit.jupiter.api.Test;

class ClaimAndWarCommandTest {
    /**
     * Alpha and Gamma sit in different factions, A and B, so Gamma can attack Alpha's territory.
     */
    private static final TeamId ALPHA = new TeamId(Faction.A, "Alpha");
    private static final TeamId GAMMA = new TeamId(Faction.B, "Gamma");

    @Test
    void claimsFollowTheCostsTheAdminSetsAndSurviveRestart() {
        Host host = TestHost.fresh();
        // Block x 720 is chunk 45, in cell 0; 880 is cell 1; 1040 is cell 2.
        List<String> out = TestHost.run("join alice op", "alice /faction admin set alice a", "alice /guild create Alpha",
                "alice tp 720 70 40", "alice /claim info", "alice /war admin set_claim_cost 600", "alice /claim", "alice /claim info",
                "alice tp 880 70 40", "alice /claim", "alice /war admin set_territory_claim_cost 300", "alice /claim",
                "alice tp 1040 70 40", "alice /war admin set_territory_claim_cost 50", "alice /war admin clear_territory_claim_cost",
                "alice tp 100 70 40", "alice /claim info", "alice /claim");
        expect(out, "[alice] Territory territory_0_0 is unclaimed.", "[alice] Neutral territory claim cost set to 600 won.",
                "[alice] Claimed territory_0_0 for guild Alpha for 600 W. Balance: 400 W.",
                "[alice] Territory territory_0_0 is held by Empire / Alpha.", "[alice] Not enough money. Needed: 600 W, balance: 400 W.",
                "[alice] Claimed territory_1_0 for guild Alpha for 300 W. Balance: 100 W.",
                "[alice] Territory claim cost for territory_2_0 (territory_2_0) reset to default 600 won.",
                "[alice] This area is not claimable territory.", "[alice] This area cannot be claimed.");

        TestHost.run("restart", "join alice op");
        FactionWarSavedData data = FactionWarSavedData.get(host.server());
        // The claim made under the per-territory cost outlives the restart.
        assertEquals(Optional.of(new TerritoryClaim(new TerritoryId(1, 0), Faction.A, ALPHA)), data.getTerritoryClaim(new TerritoryId(1, 0)));
        // Clearing the override makes territory_2_0 fall back to the default of 600.
        assertEquals(600, data.getTerritoryClaimCost(host.server(), new TerritoryId(2, 0)));
        assertEquals(100, data.getBalance(host.player("alice").getUUID()));
    }

    @Test
    void warsAreDeclaredCancelledScheduledAndHandedOverAcrossRestart() {
        Host host = TestHost.fresh();
        // The claim cost is set to 0, so alice claims territory_0_0 without spending.
        TestHost.run("join alice op", "join carol op", "alice /faction admin set alice a", "alice /faction admin set carol b",
                "alice /guild create Alpha", "carol /guild create Gamma", "alice /war admin set_claim_cost 0",
                "alice tp 720 70 40", "alice /claim", "carol tp 720 70 40");
        List<String> out = TestHost.run("carol /war declare", "carol /war info", "carol /war declare", "alice /war declare", "alice /war admin cancel",
                "alice /war info", "alice /war admin declare_in_1m a Alpha", "alice /war admin declare_in_1m b Nope",
                "alice /war admin declare_in_1m b gamma");
        String active = "War on territory_0_0: Alliance / Gamma attacking Empire / Alpha.";
        expect(out, "[carol] " + active, "[carol] A war is already active here.", "[alice] This is your own territory.", "[alice] The war on territory_0_0 was cancelled.",
                "[alice] There is no war here.", "[alice] Attacker faction must be different from current owner faction.",
                "[alice] Unknown team: B / Nope");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[carol] War declared on territory_0_0: Alliance / Gamma vs Empire / Alpha.")), String.join("\n", out));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[alice] Declared admin war on territory_0_0. Attacker: B / Gamma")), String.join("\n", out));

        // Alpha's vault cannot pay upkeep while Gamma's war is scheduled, so the territory goes to Gamma.
        out = TestHost.run("restart", "join alice op", "alice tp 720 70 40", "alice /war info", "alice /war admin collect_upkeep",
                "alice /claim info", "alice /war admin transfer a alpha", "alice /war admin transfer a Nope", "alice /claim info", "alice /claim");
        expect(out, "[alice] " + active, "[alice] Collected territory upkeep. Charged: 0, neutralized: 0, awarded to attackers: 1, total: 0 won.",
                "[alice] Territory territory_0_0 is held by Alliance / Gamma.", "[alice] Transferred territory_0_0 to A / Alpha",
                "[alice] Unknown team: A / Nope", "[alice] Territory territory_0_0 is held by Empire / Alpha.",
                "[alice] Your guild already owns this territory.");
        FactionWarSavedData data = FactionWarSavedData.get(host.server());
        assertEquals(Optional.empty(), data.getTerritoryWar(new TerritoryId(0, 0)));
        assertEquals(Optional.of(ALPHA), data.getTerritoryClaim(new TerritoryId(0, 0)).map(TerritoryClaim::owningTeam));
        // Losing the territory does not remove Gamma.
        assertTrue(data.teamExists(GAMMA));

        // A guild whose last member leaves takes the war it declared with it.
        TestHost.run("join carol op", "carol tp 720 70 40", "carol /war declare", "carol /guild leave");
        assertEquals(Optional.empty(), data.getTerritoryWar(new TerritoryId(0, 0)));
    }

    @Test
    void aWarRulesFileThatDoesNotParseGivesTheDefaultClaimCost() throws IOException {
        TestHost.fresh();
        // The rules file is cut off mid-value, so it cannot be parsed. The claim then costs the
        // default 1000, which takes alice's whole balance.
        TestHost.writeWorldFile("factionwar/war_rules.json", "{\"territoryClaimCost\": ");
        List<String> out = TestHost.run("join alice op", "alice /faction admin set alice a", "alice /guild create Alpha",
                "alice tp 720 70 40", "alice /claim");
        expect(out, "[alice] Claimed territory_0_0 for guild Alpha for 1000 W. Balance: 0 W.");
    }

    private static void expect(List<String> out, String... lines) {
        assertTrue(out.containsAll(List.of(lines)), () -> String.join("\n", out));
    }
}
