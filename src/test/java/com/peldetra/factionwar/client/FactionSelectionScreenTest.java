/*
 * Tests the faction choice. A player without a faction is given the selection screen. Choosing
 * sets the faction, moves the player to its spawn and closes the screen. A second choice is
 * refused, and a faction shown as Locked cannot be picked.
 */
package com.peldetra.factionwar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.client.gui.FactionSelectionScreen;
import com.peldetra.factionwar.network.SelectFactionPayload;
import com.peldetra.factionwar.world.Faction;

import host.Host;
import host.TestHost;
import java.util.Optional;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class FactionSelectionScreenTest {
    @Test
    void firstJoinForcesTheChoiceWhichSetsTheFactionAndMovesToItsSpawn() {
        Host host = TestHost.fresh();
        // esc closes the screen shown at join, and key O opens it again.
        TestHost.run("join alice", "alice tp 700 64 100", "esc", "key O");
        assertInstanceOf(FactionSelectionScreen.class, Gui.screen());
        assertTrue(Gui.shown().contains("Choose your faction."), Gui.shown());

        TestHost.run("click Join Empire");
        ServerPlayer alice = host.player("alice");
        assertEquals(Optional.of(Faction.A), Gui.data(host).getFaction(alice.getUUID()));
        // The choice moves alice from 700, 100 to Empire's spawn at x 296.5, z 1592.5.
        assertEquals(296.5, alice.getX());
        assertEquals(1592.5, alice.getZ());
        assertNull(Gui.screen());

        // A second choice is refused with its status, and the faction stays.
        PacketDistributor.sendToServer(new SelectFactionPayload("B"));
        assertEquals("factionwar.faction.select.status.already_selected", FactionSelectionState.payload().statusKey());
        assertEquals(Optional.of(Faction.A), Gui.data(host).getFaction(alice.getUUID()));
        assertNull(Gui.screen());

        // A client that plays as bob from his first join is given the choice, with Empire's member.
        TestHost.run("as bob", "join bob");
        assertInstanceOf(FactionSelectionScreen.class, Gui.screen());
        assertTrue(Gui.shown().contains("Empire\nMembers: 1\nOpen\nAlliance\nMembers: 0"), Gui.shown());
        assertTrue(TestHost.run("click Join Alliance").contains("[bob] You joined Alliance."));
    }

    @Test
    void aLockedFactionIsRefusedWithItsStatus() {
        Host host = TestHost.fresh();
        TestHost.run("join zed");
        for (int i = 0; i < 10; i++) {
            TestHost.run("join a" + i + " op", "a" + i + " /faction join a");
        }
        TestHost.run("click Join Empire");
        assertEquals(Optional.empty(), Gui.data(host).getFaction(host.player("zed").getUUID()));
        assertTrue(Gui.shown().contains("Locked"), Gui.shown());
        assertFalse(((FactionSelectionScreen) Gui.screen()).children().get(0).active);

        TestHost.run("click Join Alliance");
        assertEquals(Optional.of(Faction.B), Gui.data(host).getFaction(host.player("zed").getUUID()));
    }
}
