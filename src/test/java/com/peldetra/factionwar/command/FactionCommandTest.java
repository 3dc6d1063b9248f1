/*
 * Checks that only ops change factions and guilds, and that admin changes outlive a restart. Each
 * test runs one long script through TestHost, matches the expected chat lines with expect and then
 * reads FactionWarSavedData after a restart. Both tests also cover the refusals for missing
 * factions, bad names, duplicates and unknown targets. Faction spawn points are set from alice's
 * position and cleared by faction letter.
 */
package com.peldetra.factionwar.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TeamId;

import java.util.List;
import java.util.Optional;

import host.Host;
import host.TestHost;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class FactionCommandTest {
    @Test
    void onlyOpsChangeFactionsAndAdminChangesSurviveRestart() {
        Host host = TestHost.fresh();
        List<String> out = TestHost.run("join alice op", "join bob", "join carol op",
                "bob /faction join a", "bob /faction leave", "bob /faction admin set bob a",
                "alice /faction join b", "alice /faction leave", "alice /faction leave",
                "alice /faction admin set bob a", "alice /faction admin set carol b", "alice /faction admin clear carol",
                "alice tp 100.7 70 -3.2", "alice /faction admin spawn set a", "alice /faction admin spawn set b",
                "alice /faction admin spawn clear b");
        expect(out, "[bob] You cannot change factions yourself.", "[alice] You joined Alliance.", "[alice] You left your faction.",
                "[alice] You are not in a faction.", "[bob] An admin moved you to Empire.", "[alice] Set bob to faction A.",
                "[carol] [alice: Set bob to faction A.]", "[carol] An admin removed you from your faction.",
                "[alice] Cleared faction for carol.", "[alice] Set the Empire spawn point to 100, 70, -4.",
                "[alice] Cleared the Alliance spawn point.");
        assertEquals(2, out.stream().filter("[bob] You cannot change factions yourself."::equals).count());
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[bob] Incorrect argument for command")), String.join("\n", out));

        TestHost.run("restart", "join alice op", "join bob", "join carol");
        FactionWarSavedData data = FactionWarSavedData.get(host.server());
        assertEquals(Optional.of(Faction.A), data.getFaction(host.player("bob").getUUID()));
        // alice left her own faction and carol was cleared by the admin, so neither has one after
        // the restart.
        assertEquals(Optional.empty(), data.getFaction(host.player("alice").getUUID()));
        assertEquals(Optional.empty(), data.getFaction(host.player("carol").getUUID()));
        assertEquals(Optional.of(new BlockPos(100, 70, -4)), data.getFactionSpawn(Faction.A));
        assertEquals(Optional.empty(), data.getFactionSpawn(Faction.B));
    }

    @Test
    void guildCommandsAreForOpsAndTheirChangesSurviveRestart() {
        Host host = TestHost.fresh();
        List<String> out = TestHost.run("join alice op", "join bob op", "join carol op", "join dave",
                "alice /faction admin set alice a", "alice /faction admin set bob a", "alice /faction admin set dave a",
                "dave /guild create Delta", "carol /guild create Gamma", "alice /guild create ab", "alice /guild create Alpha",
                "alice /guild create Other", "bob /guild create Alpha", "bob /guild create Bravo",
                "alice /guild admin remove bob", "alice /guild admin remove bob", "bob /guild create Bravo2",
                "alice /guild admin disband x Bravo2", "alice /guild admin disband a Nope", "alice /guild admin disband a Bravo2",
                "alice /guild leave", "alice /guild leave", "alice /guild create Alpha");
        expect(out, "[carol] You must join a faction first.", "[alice] Guild names must be 3-16 letters, digits, _ or -.",
                "[alice] Created guild Alpha in Empire.", "[alice] You are already in a guild.",
                "[bob] A guild with that name already exists.", "[alice] Removed bob from guild Bravo.",
                "[alice] bob is not in a guild.", "[alice] Unknown faction: x", "[alice] Unknown guild: A / Nope",
                "[alice] Disbanded guild A / Bravo2.", "[alice] You left guild Alpha.", "[alice] You are not in a guild.");
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[dave] Unknown or incomplete command")), String.join("\n", out));
        assertFalse(out.contains("[dave] Created guild Delta in Empire."));

        TestHost.run("restart", "join alice op", "join bob op");
        FactionWarSavedData data = FactionWarSavedData.get(host.server());
        assertEquals(Optional.of(new TeamId(Faction.A, "Alpha")), data.getTeam(host.player("alice").getUUID()));
        // bob was removed from Bravo, and Bravo2 was disbanded, so he has no guild after the
        // restart.
        assertEquals(Optional.empty(), data.getTeam(host.player("bob").getUUID()));
        assertFalse(data.teamExists(new TeamId(Faction.A, "Bravo2")));
    }

    private static void expect(List<String> out, String... lines) {
        assertTrue(out.containsAll(List.of(lines)), () -> String.join("\n", out));
    }
}
