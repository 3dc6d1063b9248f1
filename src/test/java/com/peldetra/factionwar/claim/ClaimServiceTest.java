/*
 * Calls ClaimService directly for three players standing in territory (0, 0) after alice's guild
 * Alpha has claimed it, with one refusal per case. Dave is in faction a without a guild, bob has
 * another guild of the same faction, and carol belongs to faction b. It then checks that the claim
 * is still Alpha's and that every refused player kept their balance.
 */
package com.peldetra.factionwar.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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

/** The claim itself, its cost and the refusals for unclaimable land and money are taken through /claim in ClaimAndWarCommandTest. */
class ClaimServiceTest {
    @Test
    void claimsByNoGuildAnotherGuildOfTheFactionOrTheEnemyAreRefusedAndCostNothing() {
        Host host = TestHost.fresh();
        // Alice claims through the command first, so the territory has an owner before the others
        // stand on it.
        TestHost.run("join alice op", "join bob op", "join carol op", "join dave op",
                "alice /faction join a", "bob /faction join a", "carol /faction join b", "dave /faction join a",
                "alice /guild create Alpha", "bob /guild create Bravo", "carol /guild create Charlie",
                "alice tp 720 64 40", "alice /claim", "bob tp 720 64 40", "carol tp 720 64 40", "dave tp 720 64 40");
        // The same saved data serves the service calls and is read back for the checks.
        FactionWarSavedData data = FactionWarSavedData.get(host.server());
        assertRefused("You must be in a guild to claim territory.", host.player("dave"), data);
        assertRefused("Another guild of your faction owns this territory.", host.player("bob"), data);
        assertRefused("The enemy holds this territory. Declare war to take it.", host.player("carol"), data);
        TeamId alpha = new TeamId(Faction.A, "Alpha");
        assertEquals(Optional.of(alpha), data.getTerritoryClaim(new TerritoryId(0, 0)).map(TerritoryClaim::owningTeam));
        for (String name : new String[] {"bob", "carol", "dave"}) {
            // 1000 is the default starting balance, so an unchanged balance shows that no refusal
            // charged anything.
            assertEquals(1000, data.getBalance(host.player(name).getUUID()), name);
        }
    }

    private static void assertRefused(String message, ServerPlayer player, FactionWarSavedData data) {
        ClaimResult result = ClaimService.claimCurrentTerritory(player, data);
        assertFalse(result.success());
        assertEquals(message, result.message().getString());
    }
}
