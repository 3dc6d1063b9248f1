/*
 * Checks which players WarService.previewWarDeclaration refuses, each case matched by its
 * IllegalStateException message, for a cell that Alpha of faction A has claimed. Charlie, a
 * faction B guild standing in that cell, gets a preview naming the cell, both teams and the cost.
 * Once a war is on the cell, the same request is refused.
 */
package com.peldetra.factionwar.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryId;

import host.Host;
import host.TestHost;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class WarServiceTest {
    @Test
    void onlyAnEnemyGuildFacingAnUncontestedClaimGetsAPreview() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob op", "join carol op", "join dave op",
                "alice /faction join a", "bob /faction join a", "carol /faction join b", "dave /faction join b",
                "alice /guild create Alpha", "bob /guild create Bravo", "carol /guild create Charlie");
        FactionWarSavedData data = FactionWarSavedData.get(host.server());
        TeamId alpha = new TeamId(Faction.A, "Alpha");
        TeamId charlie = new TeamId(Faction.B, "Charlie");
        TerritoryId cell = new TerritoryId(0, 0);
        data.claimTerritory(cell, alpha);

        // Block x 100 is in A's safe zone, 720 in cell (0, 0), 880 in the unclaimed cell (1, 0).
        TestHost.run("carol tp 100 64 40");
        assertRefused("Not enemy territory", host.player("carol"), data);
        TestHost.run("dave tp 720 64 40");
        // dave is in faction b but created no guild, so he is refused for lacking a team even
        // inside the enemy cell.
        assertRefused("Team required", host.player("dave"), data);
        TestHost.run("carol tp 880 64 40");
        assertRefused("Unclaimed territory", host.player("carol"), data);
        TestHost.run("alice tp 720 64 40", "bob tp 720 64 40", "carol tp 720 64 40");
        // alice created the owning Alpha and bob's Bravo shares its faction, so the same spot
        // yields two different refusals.
        assertRefused("Own territory", host.player("alice"), data);
        assertRefused("Friendly territory", host.player("bob"), data);

        WarDeclarationPreview preview = WarService.previewWarDeclaration(host.player("carol"), data);
        assertEquals(cell, preview.territoryId());
        assertEquals(charlie, preview.attackingTeam());
        assertEquals(alpha, preview.defendingTeam());
        // Claim cost 1000 plus 1.5 times the default defense deposit of 100.
        assertEquals(1150, preview.warCost());

        // The war goes straight into the saved data with the preview's hour and cost, so the next
        // preview sees a war on the cell.
        data.declareWar(cell, charlie, alpha, 0L, 0L, preview.defenseHour(), preview.warCost());
        assertRefused("War already active", host.player("carol"), data);
    }

    private static void assertRefused(String message, ServerPlayer player, FactionWarSavedData data) {
        IllegalStateException refusal = assertThrows(IllegalStateException.class,
                () -> WarService.previewWarDeclaration(player, data));
        assertEquals(message, refusal.getMessage());
    }
}
