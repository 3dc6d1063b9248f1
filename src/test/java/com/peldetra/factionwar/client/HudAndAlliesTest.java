/*
 * Tests client-side overlays against server state. It covers the HUD's chat channel, balance,
 * party, territory and war panels, the glow and nameplate markers for allies within 48 blocks, the
 * faction team colour on name tags, and the starting balance set in the config screen. The HUD
 * changes only on the client's polls, so the tests advance server ticks before reading it.
 */
package com.peldetra.factionwar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.Config;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryWarPhase;

import host.Console;
import host.Host;
import host.TestHost;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

class HudAndAlliesTest {
    /**
     * Advances the host one tick per step; the HUD and the glow change only as these ticks pass.
     */
    private static void ticks(Host host, int count) {
        for (int i = 0; i < count; i++) {
            host.tick();
        }
    }

    private static List<String> nameTags() {
        return Minecraft.getInstance().renderNameTags().values().stream().map(Component::getString).toList();
    }

    @Test
    void hudOverlaysShowTheServersDataPolledByTheClientTick() {
        Host host = TestHost.fresh();
        // With the claim cost set to 100, alice's claim at 700 64 100 leaves her 1000 - 100 = 900.
        TestHost.run("join alice op", "join bob op", "click Join Empire", "bob /faction join a", "alice /party create Wolves",
            "alice /party invite bob", "bob /party accept", "alice /chat party", "alice /guild create Lions", "alice /war admin set_claim_cost 100",
            "alice tp 700 64 100", "alice /claim");
        ticks(host, 21);
        String hud = Gui.hud();
        assertTrue(hud.contains("Chat: Party\nBalance: 900 W\nParty\nalice *\n20/20\nbob\n20/20"), hud);
        assertTrue(hud.contains("Territory: territory_0_0\nClaimable Territory\nOwner: Empire / Lions"), hud);

        // The balance shows the server's change only at the next money poll, 21 ticks apart.
        Gui.data(host).addBalance(host.player("alice").getUUID(), 50);
        assertTrue(Gui.hud().contains("Balance: 900 W"), Gui.hud());
        ticks(host, 21);
        assertTrue(Gui.hud().contains("Balance: 950 W"), Gui.hud());

        // An admin declaration for faction b's guild Tigers, starting in one minute, makes alice's
        // HUD show that she defends, with a countdown.
        TestHost.run("join carol op", "carol /faction join b", "carol /guild create Tigers", "alice /war admin declare_in_1m b Tigers");
        ticks(host, 11);
        assertTrue(Gui.hud().contains("You are defending\nBattle starts in 00:"), Gui.hud());
        assertFalse(Gui.hud().contains("Defenders"), Gui.hud());

        // The phase is set directly instead of waiting out the minute. Alice at 720 64 80 stands
        // inside territory (0, 0) and is counted as the one defender.
        Gui.data(host).updateWarPhase(new TerritoryId(0, 0), TerritoryWarPhase.ACTIVE);
        TestHost.run("alice tp 720 64 80");
        ticks(host, 11);
        assertTrue(Gui.hud().contains("Attackers 0 : 1 Defenders\nDefenders are holding\nCapture: 0s / "), Gui.hud());
    }

    /** Runs the lines and ten more ticks and returns the glow changes the client's player saw meanwhile. */
    private static List<String> glowAfter(Host host, String... lines) {
        // Records where the console stood, so only lines printed by these steps are read.
        int from = Console.lines().size();
        TestHost.run(lines);
        ticks(host, 10);
        return Console.lines().subList(from, Console.lines().size()).stream().filter(line -> line.contains(" glow] ")).toList();
    }

    @Test
    void alliesWithin48BlocksGlowAndGetTheirNameplateMarker() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob op", "join carol op", "click Join Empire", "bob /faction join a", "carol /faction join b",
            "alice tp 700 64 100");
        // Bob at x 740 is 40 blocks from alice and glows; carol, 10 blocks away, is in faction b
        // and does not.
        assertEquals(List.of("[alice glow] bob on"), glowAfter(host, "bob tp 740 64 100", "carol tp 710 64 100"));
        assertEquals(List.of("\u25C6 bob", "carol"), nameTags());

        TestHost.run("alice /guild create Lions", "as bob", "key ]", "click Join or Create");
        Gui.clickText("Lions");
        TestHost.run("click Request to Join", "as alice", "key ]", "click Manage Guild");
        Gui.clickText("bob");
        // Accepting bob into Lions reports his glow again and swaps his faction marker for the
        // guild one.
        assertEquals(List.of("[alice glow] bob on"), glowAfter(host, "click Accept"));
        assertEquals(List.of("\u2605 bob", "carol"), nameTags());

        // At x 750 bob is 50 blocks away, past 48, so both the glow and the marker go.
        assertEquals(List.of("[alice glow] bob off"), glowAfter(host, "bob tp 750 64 100"));
        assertEquals(List.of("bob", "carol"), nameTags());
    }

    @Test
    void nameTagsTakeTheFactionsScoreboardTeamColourUntilTheFactionIsCleared() {
        TestHost.fresh();
        TestHost.run("join alice op", "join bob op", "join carol op", "click Join Empire", "bob /faction join a", "carol /faction join b",
            "alice tp 700 64 100", "bob tp 900 64 100", "carol tp 900 64 120");
        List<String> hud = TestHost.run("hud");
        assertTrue(hud.containsAll(List.of("[hud] name tag: bob (red, team factionwar_faction_a)", "[hud] name tag: carol (blue, team factionwar_faction_b)")),
            String.join("\n", hud));
        hud = TestHost.run("alice /faction admin clear carol", "hud");
        // List.contains needs the exact line, so once carol's faction is cleared her tag shows no
        // colour or team.
        assertTrue(hud.contains("[hud] name tag: carol"), String.join("\n", hud));
    }

    @Test
    void aStartingBalanceSetInTheConfigScreenIsWhatANewPlayerGets() {
        Host host = TestHost.fresh();
        try {
            TestHost.run("join alice op", "click Join Empire", "config", "type 1 2500", "click Done", "join bob");
            assertNull(Gui.screen());
            assertEquals(2500, Gui.data(host).getBalance(host.player("bob").getUUID()));
        } finally {
            // The config value is static and shared, so the default of 1000 is restored for the
            // other tests.
            Config.STARTING_BALANCE.set(1000);
        }
    }
}
