/*
 * Checks where a dead faction member respawns. It is the faction spawn when no bed is set, the bed
 * when one is set and its cooldown has passed, and the faction spawn again while that cooldown
 * runs.
 */
package com.peldetra.factionwar.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.TestHost;
import org.junit.jupiter.api.Test;

class FactionRespawnEventsTest {
    @Test
    void playersRespawnAtTheFactionSpawnUnlessTheirBedIsOffCooldown() {
        TestHost.fresh();
        // The faction spawn is set where rs0 stands, 300 64 300, and rs1 dies far from it at 100
        // 64 100.
        List<String> out = TestHost.run("join rs0 op", "rs0 tp 300 64 300", "rs0 /faction admin spawn set a", "join rs1",
                "rs0 /faction admin set rs1 a", "rs1 tp 100 64 100", "rs1 die", "rs1 respawn");
        assertTrue(out.contains("[world] rs1 respawned at 300 64 300"));
        assertFalse(out.contains("[rs1] Respawned at your bed. Next bed respawn in 1 min."), "the faction spawn is no bed");

        out = TestHost.run("rs1 tp 120 64 120", "rs1 place 121 64 120 minecraft:red_bed", "rs1 use 121 64 120", "rs1 die", "rs1 respawn");
        assertTrue(out.contains("[rs1] Respawned at your bed. Next bed respawn in 1 min."));
        assertTrue(out.contains("[world] rs1 respawned at 121 64 120"));

        // A second death right after the bed respawn falls inside the 1 min cooldown.
        out = TestHost.run("rs1 die", "rs1 respawn");
        assertTrue(out.contains("[rs1] Bed respawn is on cooldown (1 min left). Sent to your faction spawn."));
        assertTrue(out.contains("[world] rs1 respawned at 300 64 300"));
    }
}
