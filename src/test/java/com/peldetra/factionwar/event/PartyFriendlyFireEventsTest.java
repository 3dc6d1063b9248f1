/*
 * Checks that party membership, not a shared faction, blocks damage between players.
 */
package com.peldetra.factionwar.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.TestHost;
import org.junit.jupiter.api.Test;

class PartyFriendlyFireEventsTest {
    @Test
    void partyMembersCannotHurtEachOtherByMeleeOrProjectile() {
        TestHost.fresh();
        // All three are in faction a, but only pa1 and pa2 join the party. pa3's hit is the
        // control: it lands for 1.0, taking pa2 from 20 to 19 health.
        TestHost.run("join pa1 op", "join pa2", "join pa3", "pa1 /faction join a", "pa1 /faction admin set pa2 a", "pa1 /faction admin set pa3 a",
                "pa1 tp 700 64 200", "pa2 tp 701 64 200", "pa3 tp 702 64 200");
        List<String> out = TestHost.run("pa1 /party create Trio", "pa1 /party invite pa2", "pa2 /party accept", "pa1 attack pa2",
                "pa1 shoot pa2", "pa3 attack pa2");
        assertTrue(out.containsAll(List.of("[world] pa1 attack pa2: no damage", "[world] pa1 shoot pa2: no damage",
                "[pa2 hurt] 1.0 from pa3, health 19.0")), out.toString());
    }
}
