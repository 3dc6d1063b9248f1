/*
 * Runs one claimed cell through two wars with scripted host lines and checks the chat, titles,
 * sound and saved claim that each step yields. In the first war Blue attacks and takes
 * territory_0_1 once alice has died in the zone and wb1 stands in it. The second war is declared
 * for a and Red; Blue defends it, the defense holds, and no war is left on the cell.
 */
package com.peldetra.factionwar.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.peldetra.factionwar.config.WarRuleJsonConfig;

import host.Host;
import host.TestHost;
import org.junit.jupiter.api.Test;

class TerritoryWarBattleEventsTest {
    @Test
    void aWarStartsAndTheAttackersTakeTheCaptureZoneThenANewWarRunsOutForTheDefenders() {
        Host host = Claims.claimed("join wb1 op", "wb1 /faction join b", "wb1 /guild create Blue", "alice tp 650 64 170",
                "alice /war admin declare_in_1m b Blue");
        // Replaces the first two rules with 1 and copies the rest from the current rules.
        WarRuleJsonConfig.update(host.server(), rules -> new WarRuleJsonConfig.Rules(1, 1, rules.territoryClaimCost(),
                rules.attackerPlaceableBlocksPerLife(), rules.attackerBreakBlocksPerLife(), rules.attackerBreakLimitExemptBlocks()));
        Claims.startWarAgo(host, 0);
        List<String> out = TestHost.run("tick");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[wb1] The battle for territory_0_1 has started (")));
        assertTrue(out.containsAll(List.of("[alice title] Battle for territory_0_1!", "[alice sound] minecraft:event.raid.horn")));

        // A defender who died in the zone no longer holds it.
        out = TestHost.run("alice tp 712 64 232", "alice die", "wb1 tp 710 64 230", "tick 25");
        assertTrue(out.containsAll(List.of("[alice] Alliance / Blue captured territory_0_1!", "[wb1 title] Territory Captured!")));
        TestHost.run("alice respawn", "alice tp 650 64 170");
        assertEquals("Blue", Claims.data(host).getTerritoryClaim(Claims.CLAIM).orElseThrow().owningTeam().name());

        // Blue owns the cell after the capture, so in this war it is the defender.
        TestHost.run("alice /war admin declare_in_1m a Red");
        Claims.startWarAgo(host, 61_000);
        out = TestHost.run("tick 2");
        assertTrue(out.containsAll(List.of("[wb1] Alliance / Blue defended territory_0_1!", "[wb1 title] Defense Held!")));
        assertEquals("Blue", Claims.data(host).getTerritoryClaim(Claims.CLAIM).orElseThrow().owningTeam().name());
        assertTrue(Claims.data(host).getTerritoryWar(Claims.CLAIM).isEmpty());
    }
}
