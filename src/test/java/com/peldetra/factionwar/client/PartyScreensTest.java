/*
 * Walks a party's life through the party screens opened with the ' key. Alice creates Wolves and
 * invites bob, who accepts. Carol requests, cancels and requests again, and dave requests too.
 * Alice accepts carol, rejects dave and kicks bob, then carol leaves and alice disbands. After
 * each step the saved data is read back.
 */
package com.peldetra.factionwar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.client.gui.PartyManagementScreen;
import com.peldetra.factionwar.world.PartyId;

import host.Host;
import host.TestHost;
import java.util.List;
import java.util.Optional;
import org.junit.jupiter.api.Test;

class PartyScreensTest {
    /**
     * Name of the player's party, empty when the player has none.
     */
    private static Optional<String> party(Host host, String player) {
        return Gui.data(host).getParty(host.player(player).getUUID()).map(PartyId::name);
    }

    private static List<String> requests(Host host) {
        // orElseThrow fails the test if Wolves no longer exists, so this is called only before the
        // disband.
        return Gui.data(host).getStoredParty(new PartyId("Wolves")).orElseThrow().pendingRequests();
    }

    @Test
    void partyScreensCreateInviteRequestManageAndDisband() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob op", "join carol op", "join dave op", "click Join Empire",
            "bob /faction join a", "carol /faction join a", "dave /faction join a", "key '", "click Create Party", "type 1 Wolves", "click Create");
        assertEquals(Optional.of("Wolves"), party(host, "alice"));
        // Clicking a name selects that player for the Invite button below.
        Gui.clickText("bob");
        TestHost.run("click Invite");
        assertEquals(Optional.of(new PartyId("Wolves")), Gui.data(host).getPendingPartyInvite(host.player("bob").getUUID()));

        TestHost.run("as bob", "key '");
        assertTrue(Gui.shown().contains("Invite from: Wolves"), Gui.shown());
        TestHost.run("click Accept Invite");
        assertEquals(Optional.of("Wolves"), party(host, "bob"));

        TestHost.run("as carol", "key '", "click Find Party");
        // The row shows alice and 2 of 4 places taken.
        Gui.clickText("Wolves / alice (2/4)");
        TestHost.run("click Request to Join");
        String carol = host.player("carol").getUUID().toString();
        // Requests are stored as player UUID strings.
        assertEquals(List.of(carol), requests(host));
        TestHost.run("click Cancel Request");
        assertEquals(List.of(), requests(host));
        // Carol asks again, so there are two requests for alice to handle.
        TestHost.run("click Request to Join", "as dave", "key '", "click Find Party");
        Gui.clickText("Wolves");
        TestHost.run("click Request to Join");

        TestHost.run("as alice", "key '", "click Manage Party");
        assertInstanceOf(PartyManagementScreen.class, Gui.screen());
        // The two requests, carol's and dave's, show as 2 new.
        assertTrue(Gui.shown().contains("(2 new)"), Gui.shown());
        Gui.clickText("carol");
        TestHost.run("click Accept");
        Gui.clickText("dave");
        TestHost.run("click Reject");
        assertEquals(Optional.of("Wolves"), party(host, "carol"));
        assertEquals(Optional.empty(), party(host, "dave"));
        // Accepting and rejecting both remove the request.
        assertEquals(List.of(), requests(host));
        Gui.clickText("bob");
        TestHost.run("click Kick");
        assertEquals(Optional.empty(), party(host, "bob"));

        TestHost.run("as carol", "key '", "click Manage Party", "click Leave");
        assertEquals(Optional.empty(), party(host, "carol"));
        // With bob kicked and carol gone, alice disbands a party of one, which removes it.
        TestHost.run("as alice", "key '", "click Manage Party", "click Disband");
        assertEquals(Optional.empty(), party(host, "alice"));
        assertFalse(Gui.data(host).partyExists(new PartyId("Wolves")));
    }
}
