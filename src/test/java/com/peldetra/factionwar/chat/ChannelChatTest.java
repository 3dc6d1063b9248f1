/*
 * Runs scripted chat through the test host to check that each channel reaches only its members and
 * that the shortcuts switch or send. Alice and bob share faction a and party Reds, carol is in
 * faction b, dave has no faction, and guild Alpha holds alice alone.
 */
package com.peldetra.factionwar.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.Host;
import host.TestHost;
import org.junit.jupiter.api.Test;

class ChannelChatTest {
    @Test
    void plainChatAndShortcutsReachOnlyTheSendersChannel() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob", "join carol", "join dave",
                "alice /faction admin set alice a", "alice /faction admin set bob a", "alice /faction admin set carol b",
                "alice /guild create Alpha", "alice /party create Reds", "alice /party invite bob", "bob /party accept");

        List<String> out = TestHost.run("alice say hi all");
        expect(out, "[alice] [Global] alice: hi all", "[bob] [Global] alice: hi all", "[carol] [Global] alice: hi all", "[dave] [Global] alice: hi all");

        // Carol belongs to the enemy faction and dave has none, so neither may see faction chat.
        out = TestHost.run("alice /chat faction", "alice say for the empire");
        expect(out, "[alice] Chat channel set to Faction.", "[alice] [Faction] alice: for the empire", "[bob] [Faction] alice: for the empire");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[carol]") || line.startsWith("[dave]")), String.join("\n", out));

        // A shortcut followed by text sends on that channel and also switches to it, so the next
        // plain message still goes to the party.
        out = TestHost.run("alice /p party only", "alice say still party");
        expect(out, "[bob] [Party] alice: party only", "[bob] [Party] alice: still party");
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[carol]") || line.startsWith("[dave]")), String.join("\n", out));
        assertEquals(ChatChannel.PARTY, ChannelChatManager.getChannel(host.player("alice").getUUID()));

        // Bare shortcuts such as /g and /f switch the channel without sending anything.
        out = TestHost.run("alice /chat guild", "alice say guild of one", "alice /g", "alice /f", "alice /chat party", "alice /a", "alice /chat global");
        expect(out, "[alice] [Guild] alice: guild of one", "[alice] Chat channel set to Guild.", "[alice] Chat channel set to Faction.",
                "[alice] Chat channel set to Party.", "[alice] Chat channel set to Global.");
        // Alpha's only member is alice, so her guild message reaches no one else.
        assertTrue(out.stream().noneMatch(line -> line.startsWith("[bob]")), String.join("\n", out));

        // A channel the sender does not belong to: the error, a reset to Global, and the message reaches no one.
        out = TestHost.run("bob /chat guild", "bob say lost", "dave /f hello");
        expect(out, "[bob] You are not in a guild.", "[bob] Chat channel reset to Global.",
                "[dave] You are not in a faction.", "[dave] Chat channel reset to Global.");
        assertTrue(out.stream().noneMatch(line -> line.contains("lost") || line.contains("dave: hello")), String.join("\n", out));
        assertEquals(ChatChannel.GLOBAL, ChannelChatManager.getChannel(host.player("bob").getUUID()));
    }

    private static void expect(List<String> out, String... lines) {
        // Only checks that the lines occur; their order and any extra lines are not checked.
        assertTrue(out.containsAll(List.of(lines)), () -> String.join("\n", out));
    }
}
