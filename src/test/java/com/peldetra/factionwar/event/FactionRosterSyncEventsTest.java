/*
 * Checks that faction changes and logouts show up in AllyVisualState's per-player entry and in the
 * server scoreboard's faction teams.
 */
package com.peldetra.factionwar.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.peldetra.factionwar.client.AllyVisualState;

import java.util.UUID;

import host.Host;
import host.TestHost;
import org.junit.jupiter.api.Test;

class FactionRosterSyncEventsTest {
    @Test
    void loginAndLogoutSendTheRosterAndPutPlayersInTheirFactionsScoreboardTeam() {
        Host host = TestHost.fresh();
        // ro3 joins without a faction, so it gets no scoreboard team.
        TestHost.run("join ro1 op", "join ro2", "ro1 /faction join a", "ro1 /faction admin set ro2 b", "join ro3");
        assertEquals("A", AllyVisualState.get(host.player("ro1").getUUID()).factionName());
        assertEquals("B", AllyVisualState.get(host.player("ro2").getUUID()).factionName());
        assertEquals("factionwar_faction_b", host.server().getScoreboard().getPlayersTeam("ro2").getName());
        assertNull(host.server().getScoreboard().getPlayersTeam("ro3"));

        // The UUID is read while ro3 is still online, so the lookup after its logout has a key.
        UUID ro3 = host.player("ro3").getUUID();
        TestHost.run("ro1 /faction admin clear ro2", "leave ro3");
        // ro2, cleared from its faction, keeps an entry with no faction name. ro3's logout removes
        // its entry altogether.
        assertNull(AllyVisualState.get(host.player("ro2").getUUID()).factionName());
        assertNull(AllyVisualState.get(ro3));
        assertNull(host.server().getScoreboard().getPlayersTeam("ro2"));
    }
}
