/*
 * Checks the zone notice shown to a player who enters a claim, and the alert the owner gets when a
 * player of the enemy faction enters.
 */
package com.peldetra.factionwar.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.TestHost;
import org.junit.jupiter.api.Test;

class TerritoryIntrusionEventsTest {
    @Test
    void enteringAZoneShowsItAndAnEnemyInAClaimAlertsTheOwnersStandingThere() {
        Claims.claimed("join in1", "join in2", "alice /faction admin set in1 b", "alice /faction admin set in2 a", "tick 20");
        // The twenty ticks after the moves let the mod report them. alice still stands inside the
        // claim where she made it, and in2 shares her faction a.
        List<String> out = TestHost.run("in1 tp 655 64 175", "in2 tp 656 64 175", "tick 20");
        assertTrue(out.containsAll(List.of("[in1 actionbar] Empire territory - Red", "[in1 title] Empire territory - Red",
                "[in1 subtitle] Claimable territory", "[in1 sound] minecraft:ui.toast.in", "[alice] in1 has entered your territory territory_0_1!")));
        assertFalse(out.contains("[alice] in2 has entered your territory territory_0_1!"), "a faction member is no intruder");
    }
}
