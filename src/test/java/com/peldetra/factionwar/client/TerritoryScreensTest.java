/*
 * Checks the territory screen opened with the O key, the war-declaration screen it leads to and
 * the world map, all driven through TestHost scripts. Each test starts from claimed(), where
 * alice's guild Lions owns territory 0,0 after paying 100. The tests then show that declaring a
 * war charges the attacker and updates both screens and saved data. A preview that has gone stale
 * is refused without charging. The screen keys only toggle screens of their own family, and the
 * buttons follow the viewer's faction, guild and money.
 */
package com.peldetra.factionwar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.client.gui.TeamScreen;
import com.peldetra.factionwar.client.gui.TerritoryScreen;
import com.peldetra.factionwar.client.gui.WarDeclarationScreen;
import com.peldetra.factionwar.client.gui.WorldMapScreen;
import com.peldetra.factionwar.world.TerritoryId;

import host.Host;
import host.TestHost;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

class TerritoryScreensTest {
    /**
     * The territory that contains the blocks at 700,100 and 710,110 used in these tests.
     */
    private static final TerritoryId CLAIM = new TerritoryId(0, 0);

    /** alice (Empire) claims territory_0_0 for guild Lions through the O screen, at a claim cost of 100. */
    private static Host claimed() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "click Join Empire", "alice /guild create Lions", "alice /war admin set_claim_cost 100",
            "alice tp 700 64 100", "key O");
        // The text is checked before clicking, so the fixture fails here if the claim is not
        // offered.
        assertTrue(Gui.shown().contains("You can claim this territory."), Gui.shown());
        TestHost.run("click Claim");
        return host;
    }

    @Test
    void territoryScreenClaimsAndItsWarButtonDeclaresTheWar() {
        Host host = claimed();
        assertEquals("Lions", Gui.data(host).getTerritoryClaim(CLAIM).orElseThrow().owningTeam().name());
        // alice's starting 1000 minus the claim cost of 100.
        assertEquals(900, Gui.data(host).getBalance(host.player("alice").getUUID()));
        assertTrue(Gui.shown().contains("Owner guild: Lions"), Gui.shown());

        // bob stands at 710 64 110, still inside territory 0,0. His faction b guild can attack
        // Lions.
        TestHost.run("join bob op", "bob /faction join b", "bob /guild create Tigers", "bob tp 710 64 110", "as bob", "key O", "click Declare War");
        assertInstanceOf(WarDeclarationScreen.class, Gui.screen());
        // The preview names the defender, the defence window and the price before anything is
        // charged.
        assertTrue(Gui.shown().contains("Defender: Lions\nDefense window: 20:00 ~ 22:00\nCost: 250 W"), Gui.shown());
        TestHost.run("click Declare");
        assertInstanceOf(TerritoryScreen.class, Gui.screen());
        assertTrue(Gui.shown().contains("War: Tigers vs Lions"), Gui.shown());
        assertEquals("Tigers", Gui.data(host).getTerritoryWar(CLAIM).orElseThrow().attackingTeam().name());
        // bob's 1000 minus the 250 war cost shown in the preview.
        assertEquals(750, Gui.data(host).getBalance(host.player("bob").getUUID()));

        // The world map shows the claim in Empire's colour with the war overlay over it.
        TestHost.run("key O", "key M");
        assertInstanceOf(WorldMapScreen.class, Gui.screen());
        // Collects, in draw order, the colours of the non-text fills drawn exactly on the map cell
        // at that rectangle. The first fill is the faction colour. The second is the war overlay,
        // which the test accepts in either of two colours.
        List<Integer> cell = Minecraft.getInstance().renderScreen().drawn().stream()
            .filter(drawn -> drawn.text() == null && drawn.x() == 254 && drawn.y() == 44 && drawn.x2() == 265)
            .map(GuiGraphics.Drawn::color).toList();
        assertEquals(0xCCFF8170, cell.get(0));
        assertTrue(cell.get(1) == 0xD0FFEB3B || cell.get(1) == 0xA0FF5A36, cell.toString());
        assertTrue(Gui.shown().contains("Map loaded."), Gui.shown());
    }

    @Test
    void aPreviewIsRefusedOnceTheTerritoryChangedHandsOrCameUnderWar() {
        Host host = claimed();
        TestHost.run("join dave op", "dave /faction join a", "dave /guild create Owls", "join carol op", "carol /faction join b",
            "carol /guild create Foxes", "carol tp 710 64 110", "join bob op", "bob /faction join b", "bob /guild create Tigers",
            "bob tp 710 64 110", "as bob", "key O", "click Declare War", "alice /war admin transfer a Owls");
        // bob's first Declare is refused as a stale preview. He reopens the screen, carol then
        // declares by command, and bob's second Declare is refused because a war is already
        // running.
        List<String> out = TestHost.run("click Declare", "click Declare War", "carol /war declare", "click Declare");
        assertTrue(out.containsAll(List.of("[bob] No war preview. Open this screen again.", "[bob] A war is already active here.")), String.join("\n", out));
        assertEquals("Foxes", Gui.data(host).getTerritoryWar(CLAIM).orElseThrow().attackingTeam().name());
        // Both refusals leave bob's 1000 untouched.
        assertEquals(1000, Gui.data(host).getBalance(host.player("bob").getUUID()));
    }

    @Test
    void territoryStatusesDecideTheButtonsAndKeysOnlyToggleTheirOwnFamily() {
        Host host = claimed();
        // Over another screen the O key does nothing; over its own family it closes it.
        TestHost.run("key O", "key ]", "key O");
        // With the team screen open, O leaves it in place.
        assertInstanceOf(TeamScreen.class, Gui.screen());
        TestHost.run("key ]", "key O", "click Declare War");
        // alice owns this territory, so clicking Declare War keeps her on the territory screen.
        assertInstanceOf(TerritoryScreen.class, Gui.screen());
        TestHost.run("key O");
        assertNull(Gui.screen());

        // A same-faction guild: the claim button shows, disabled. No guild, or too little money: no war.
        TestHost.run("join bob op", "bob /faction join a", "bob /guild create Owls", "bob tp 710 64 110", "as bob", "key O");
        assertTrue(Gui.shown().contains("Owned by an allied guild."), Gui.shown());
        // Child 0 is the claim button, shown but disabled for a guild of the same faction.
        assertFalse(Gui.screen().children().get(0).active);
        assertTrue(Gui.screen().children().get(0).visible);
        // carol is in faction b but in no guild, so the screen refuses a war for that reason
        // first.
        TestHost.run("key O", "join carol op", "carol /faction join b", "carol tp 710 64 110", "as carol", "key O");
        assertTrue(Gui.shown().contains("Join a guild first."), Gui.shown());
        // Raising the claim cost to 1000 makes the screen report too little money for a war.
        TestHost.run("key O", "carol /guild create Foxes", "carol /war admin set_claim_cost 1000", "key O");
        assertTrue(Gui.shown().contains("Not enough money to declare war."), Gui.shown());
        TestHost.run("click Declare War");
        assertInstanceOf(TerritoryScreen.class, Gui.screen());
        // The click on Declare War neither opens the declaration screen nor starts a war.
        assertTrue(Gui.data(host).getTerritoryWar(CLAIM).isEmpty());
    }
}
