/*
 * Checks the party commands: creating, inviting, accepting, rejecting, kicking, leaving,
 * disbanding and the admin remove and disband. The first test walks one party through those steps,
 * keeps an invite pending across a restart and ends with no party left. The second test triggers
 * each refusal from the saved data and checks its message. Every test sets factions through admin
 * commands first, because party commands need a faction.
 */
package com.peldetra.factionwar.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.PartyId;

import java.util.List;
import java.util.Optional;

import host.Host;
import host.TestHost;
import org.junit.jupiter.api.Test;

class PartyCommandTest {
    /**
     * Reds is the party alice creates in both tests.
     */
    private static final PartyId REDS = new PartyId("Reds");

    @Test
    void invitesJoinsKicksAndAdminActionsChangeThePartyAcrossRestart() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob", "join dave",
                "alice /faction admin set alice a", "alice /faction admin set bob a", "alice /faction admin set dave a");
        // bob rejects the first invite, accepts the second, is kicked, accepts a third invite and
        // then leaves. alice then invites dave, who does not answer before the restart. bob
        // disbands his own Blues.
        List<String> out = TestHost.run("alice /party create Reds", "alice /party invite bob", "bob /party reject",
                "alice /party invite bob", "bob /party accept", "alice /party kick bob", "alice /party invite bob",
                "bob /party accept", "bob /party leave", "alice /party invite dave", "bob /party create Blues",
                "bob /party disband");
        expect(out, "[alice] Party Reds created.", "[alice] Invited bob to your party.", "[bob] alice invited you to party Reds.",
                "[bob] You declined the invite to Reds.", "[bob] You joined party Reds.", "[alice] Kicked bob from the party.",
                "[bob] You were kicked from the party.", "[bob] You left party Reds.", "[bob] Party Blues disbanded.");

        // The pending invite is kept by the restart.
        out = TestHost.run("restart", "join alice op", "join bob", "join dave", "dave /party accept",
                "alice /party admin remove dave", "alice /party admin remove dave", "alice /party admin disband Nope",
                "alice /party invite bob", "bob /party accept", "alice /party admin disband Reds");
        expect(out, "[dave] You joined party Reds.", "[alice] Removed dave from party Reds.", "[alice] dave is not in a party.",
                "[alice] Unknown party: Nope", "[alice] Disbanded party Reds.");
        FactionWarSavedData data = FactionWarSavedData.get(host.server());
        assertEquals(Optional.empty(), data.getParty(host.player("alice").getUUID()));
        assertEquals(Optional.empty(), data.getParty(host.player("bob").getUUID()));
        assertFalse(data.partyExists(REDS));
        // Disbanding Reds and Blues removes both, so neither alice nor bob is left in a party.
        assertFalse(data.partyExists(new PartyId("Blues")));
    }

    @Test
    void refusalsFromTheSavedDataBecomeTheirOwnMessages() {
        TestHost.fresh();
        TestHost.run("join alice op", "join bob", "join carol", "join dave", "join eve", "join fred", "join gina",
                "alice /faction admin set alice a", "alice /faction admin set bob a", "alice /faction admin set carol b",
                "alice /faction admin set dave a", "alice /faction admin set fred a", "alice /faction admin set gina a");
        List<String> out = TestHost.run("eve /party create Eves", "alice /party create ab", "alice /party create Reds",
                "alice /party create Reds2", "bob /party create Reds", "bob /party invite alice", "bob /party reject",
                "eve /party leave", "alice /party invite alice", "alice /party invite carol", "carol /party create Blues",
                "alice /party invite dave", "dave /party accept", "dave /party invite bob", "alice /party kick alice",
                "alice /party kick bob", "carol /party invite alice");
        expect(out, "[eve] You must join a faction first.", "[alice] Party names must be 3-16 letters, digits, _ or -.",
                "[alice] You are already in a party.", "[bob] A party with that name already exists.",
                "[bob] You are not in a party.", "[bob] You have no pending invite.", "[eve] You are not in a party.",
                "[alice] You cannot invite yourself.", "[alice] That player is in another faction.",
                "[dave] Only the party leader can do that.", "[alice] You cannot kick yourself.",
                "[alice] That player is not in your party.", "[carol] That player is already in a party.");

        out = TestHost.run("alice /party invite fred", "fred /party accept", "alice /party invite gina", "gina /party accept",
                "alice /party invite bob");
        // With alice, dave, fred and gina in Reds, the next invite is refused because the party is
        // full.
        expect(out, "[gina] You joined party Reds.", "[alice] The party is full.");
    }

    private static void expect(List<String> out, String... lines) {
        assertTrue(out.containsAll(List.of(lines)), () -> String.join("\n", out));
    }
}
