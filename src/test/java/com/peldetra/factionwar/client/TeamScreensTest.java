/*
 * Drives the guild screens end to end and checks both the saved data and the text on screen. Each
 * test starts from TestHost.fresh() and feeds TestHost.run a script of joins, slash commands, key
 * presses, clicks and typing into numbered boxes. Gui then reads back the open screen, its shown
 * text and the saved data. Steps run in order, and each click lands on whatever screen the step
 * before it left open. Adding or removing a step can therefore move later clicks onto a different
 * screen.
 */
package com.peldetra.factionwar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryId;

import host.Host;
import host.TestHost;
import net.minecraft.client.gui.components.EditBox;
import java.util.List;
import java.util.Optional;
import org.junit.jupiter.api.Test;

class TeamScreensTest {
    /**
     * The faction-A guild that alice creates in every test. It is the key for the getStoredTeam
     * and getTeamVaultBalance lookups.
     */
    private static final TeamId LIONS = new TeamId(Faction.A, "Lions");

    /**
     * Maps the player's UUID to their team in saved data and keeps only the name. The result is
     * empty when the player is in no guild, which is how the tests check kicks, rejections and
     * leaving.
     */
    private static Optional<String> team(Host host, String player) {
        return Gui.data(host).getTeam(host.player(player).getUUID()).map(TeamId::name);
    }

    @Test
    void teamScreensRecruitAndManageMembers() {
        Host host = TestHost.fresh();
        // The number after "type" picks a box on the Join or Create screen. Box 1 gets "[x]" and
        // box 7 gets the guild name.
        TestHost.run("join alice op", "join bob op", "join carol op", "click Join Empire", "bob /faction join a", "carol /faction join a",
            "key ]", "click Join or Create", "type 1 [x]", "type 7 Lions", "click Create");
        assertEquals(Optional.of("Lions"), team(host, "alice"));
        // After Create, the first child of the open screen is an edit box that still holds "[x]".
        assertEquals("[x]", ((EditBox) Gui.screen().children().get(0)).getValue());

        // "as bob" makes the following key and click steps act on bob's client.
        TestHost.run("as bob", "key ]", "click Join or Create");
        Gui.clickText("Lions");
        TestHost.run("click Request to Join");
        // The second argument puts the whole screen text into the failure message.
        assertTrue(Gui.shown().contains("Pending request: Lions"), Gui.shown());
        TestHost.run("click Cancel Request");
        // Cancelling removes bob's request instead of leaving an empty or stale entry.
        assertEquals(List.of(), Gui.data(host).getStoredTeam(LIONS).orElseThrow().pendingRequests());
        TestHost.run("click Request to Join", "as carol", "key ]", "click Join or Create");
        Gui.clickText("Lions");
        TestHost.run("click Request to Join");
        // One request comes from bob and one from carol, so both are pending at the same time.
        assertEquals(2, Gui.data(host).getStoredTeam(LIONS).orElseThrow().pendingRequests().size());

        TestHost.run("as alice", "key ]", "click Manage Guild");
        // Manage Guild lists the requesters. Clicking a name selects that player before Accept or
        // Reject.
        Gui.clickText("bob");
        TestHost.run("click Accept");
        Gui.clickText("carol");
        TestHost.run("click Reject");
        assertEquals(Optional.of("Lions"), team(host, "bob"));
        assertEquals(Optional.empty(), team(host, "carol"));
        // Both accepting and rejecting clear the request from the pending list.
        assertEquals(List.of(), Gui.data(host).getStoredTeam(LIONS).orElseThrow().pendingRequests());
        // Kick acts on a member selected from the same list, and bob is now a member.
        Gui.clickText("bob");
        TestHost.run("click Kick");
        assertEquals(Optional.empty(), team(host, "bob"));
        // Leave acts for the viewing player, alice, who is by now the only member.
        TestHost.run("click Leave");
        assertEquals(Optional.empty(), team(host, "alice"));
    }

    @Test
    void acceptingARequestWithdrawnMeanwhileAcceptsNobody() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob op", "click Join Empire", "bob /faction join a", "alice /guild create Lions",
            "as bob", "key ]", "click Join or Create");
        Gui.clickText("Lions");
        TestHost.run("click Request to Join", "as alice", "key ]", "click Manage Guild");
        Gui.clickText("bob");
        // bob creates his own guild between alice selecting him and clicking Accept. The stale
        // accept must not pull him into Lions.
        List<String> out = TestHost.run("bob /guild create Tigers", "click Accept");
        assertEquals(Optional.of("Tigers"), team(host, "bob"));
        // Neither alice's acceptance message nor bob's join message may appear in the output.
        assertTrue(out.stream().noneMatch(line -> line.startsWith("[alice] Accepted") || line.startsWith("[bob] You joined")), String.join("\n", out));
    }

    @Test
    void teamScreensRunTheVaultTheTerritoriesAndTheWarList() {
        Host host = TestHost.fresh();
        // The claim costs 100 from alice's starting 1000. Box 1 feeds Put In and box 2 feeds Take.
        TestHost.run("join alice op", "join carol op", "join bob op", "click Join Empire", "carol /faction join a", "carol /guild create Owls",
            "alice /guild create Lions", "alice /war admin set_claim_cost 100", "alice tp 700 64 100", "alice /claim",
            "key ]", "click Guild Vault", "type 1 200", "click Put In", "type 2 50", "click Take");
        FactionWarSavedData data = Gui.data(host);
        // The vault holds 200 deposited minus 50 taken, which is 150.
        assertEquals(150, data.getTeamVaultBalance(LIONS));
        // 1000 − 100 (claim) − 200 (deposit) + 50 (withdrawal) = 750.
        assertEquals(750, data.getBalance(host.player("alice").getUUID()));
        assertTrue(Gui.shown().contains("Vault: 150 W"), Gui.shown());
        // The vault screen lists a log line for alice's withdrawal of 50.
        assertTrue(Gui.shown().contains("/ alice / 출금 / 50원"), Gui.shown());

        // The name box starts from the stored name, so saving other settings keeps it.
        TestHost.run("click Back", "click Territories");
        Gui.clickText("territory_0_0");
        // The screen is closed and reopened between the two saves, so the second save starts from
        // the stored name and not from a box typed in this session.
        TestHost.run("click Open", "type 1 [Fort]", "click Save", "click Back", "click Open", "click Faction build", "click Save");
        TerritoryId claim = new TerritoryId(0, 0);
        assertEquals("[Fort]", data.getTerritoryDisplayName(claim));
        assertTrue(data.getTerritorySettings(claim).allowFactionBuild());
        // A deposit is added once: the box is empty again after the save.
        TestHost.run("type 6 20", "click Save", "click Faction use", "click Save");
        // The 20 counts only once even though Save is clicked twice. A second addition would make
        // the deposit 140.
        assertEquals(120, data.getTerritorySettings(claim).defenseDeposit());

        Gui.assertWidgetsApart();
        // Transfer hands the claim to Owls, carol's guild in the same faction.
        TestHost.run("click Transfer");
        assertEquals("Owls", data.getTerritoryClaim(claim).orElseThrow().owningTeam().name());

        // Carol's guild now owns the territory, so her Wars list shows it as one to defend against
        // the scheduled attack by faction b's Tigers.
        TestHost.run("bob /faction join b", "bob /guild create Tigers", "carol tp 700 64 100", "carol /war admin declare_in_1m b Tigers",
            "as carol", "key ]", "click Wars");
        assertTrue(Gui.shown().contains("T 0, 0\nDefend\nAlliance / Tigers"), Gui.shown());
    }
}
