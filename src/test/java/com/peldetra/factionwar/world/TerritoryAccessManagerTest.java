/*
 * Exercises TerritoryAccessManager's building, block use and war machine checks on saved data in
 * which Alpha holds cell (0, 0). Each test starts from a fresh world where alice, bob and carol
 * are operators. Tests that probe ordinary players set permission levels to 0 first. The x, z
 * pairs given to build and to the war machine checks are chunk coordinates.
 */
package com.peldetra.factionwar.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.data.FactionWarSavedData;

import host.Host;
import host.TestHost;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Alpha (faction A) holds cell (0, 0), chunks 40..49 x 0..9; Bravo is another A guild, Charlie is B. */
class TerritoryAccessManagerTest {
    private static final TerritoryId CELL = new TerritoryId(0, 0);
    private static final TeamId ALPHA = new TeamId(Faction.A, "Alpha");
    private static final TeamId BRAVO = new TeamId(Faction.A, "Bravo");
    private static final TeamId CHARLIE = new TeamId(Faction.B, "Charlie");

    private FactionWarSavedData data;
    private ServerPlayer alice;
    private ServerPlayer bob;
    private ServerPlayer carol;

    @BeforeEach
    void claimACell() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob op", "join carol op",
                "alice /faction join a", "bob /faction join a", "carol /faction join b",
                "alice /guild create Alpha", "bob /guild create Bravo", "carol /guild create Charlie");
        data = FactionWarSavedData.get(host.server());
        data.claimTerritory(CELL, ALPHA);
        alice = host.player("alice");
        bob = host.player("bob");
        carol = host.player("carol");
    }

    /** Building refused by zone, owner or battle is taken through the game's events in TerritoryProtectionEventsTest. */
    @Test
    void operatorsBuildAnywhereAndOthersOnUnclaimedLandAndTheirOwnEstate() {
        // Chunk (5, 5) is in faction A's safe zone, yet carol of faction B may build there while
        // she is an operator.
        assertTrue(build(carol, 5, 5), "operators build anywhere");
        for (ServerPlayer player : new ServerPlayer[] {alice, bob, carol}) {
            player.setPermissionLevel(0);
        }
        // Chunk x -1 is off the map and (55, 5) is in the unclaimed cell (1, 0); carol may build
        // on both without operator rights.
        assertTrue(build(carol, -1, 5));
        assertTrue(build(carol, 55, 5));
        // Chunk (100, 170) is in the neutral hub; after alice buys it she may build there, and
        // bob, of her own faction, may not.
        data.buyUnownedRealEstateChunk(alice.getUUID(), 100, 170);
        assertTrue(build(alice, 100, 170));
        assertFalse(build(bob, 100, 170));
    }

    @Test
    void operatorsUseAnyBlockAndOthersUseBlocksInTheHubButNotInAnotherFactionsSafeZone() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockPos safeA = new BlockPos(100, 64, 40);
        // Block (100, 64, 40) is chunk (6, 2), in faction A's safe zone.
        assertTrue(TerritoryAccessManager.canUseBlock(carol, data, safeA, stone).allowed(), "operators use anything");
        carol.setPermissionLevel(0);
        assertFalse(TerritoryAccessManager.canUseBlock(carol, data, safeA, stone).allowed());
        // Block (1600, 2720) is chunk (100, 170), in the hub, where even a dispenser may be used.
        assertTrue(TerritoryAccessManager.canUseBlock(carol, data, new BlockPos(1600, 64, 2720), Blocks.DISPENSER.defaultBlockState()).allowed());
    }

    @Test
    void warMachinesBreakOnlyUnclaimedLandTheirOwnOrTheCellTheyAttackInBattle() {
        assertFalse(TerritoryAccessManager.canWarMachineBreakBlock(data, ALPHA, 5, 5));
        assertFalse(TerritoryAccessManager.canWarMachineBreakBlock(data, ALPHA, 100, 170));
        assertFalse(TerritoryAccessManager.canWarMachineBreakBlock(data, ALPHA, -1, 5));
        assertTrue(TerritoryAccessManager.canWarMachineBreakBlock(data, null, 55, 5));

        // In the claimed cell, at chunk (45, 5), a machine with no team is refused and the owner's
        // machine is allowed.
        assertFalse(TerritoryAccessManager.canWarMachineBreakBlock(data, null, 45, 5));
        assertTrue(TerritoryAccessManager.canWarMachineBreakBlock(data, ALPHA, 45, 5));
        // A war that has just been declared is not yet ACTIVE, so the attacker Charlie may break
        // the cell only after updateWarPhase. Bravo, in the defender's faction but not at war,
        // stays refused.
        data.declareWar(CELL, CHARLIE, ALPHA, 0L, 0L, 20, 1150);
        assertFalse(TerritoryAccessManager.canWarMachineBreakBlock(data, CHARLIE, 45, 5), "war not yet begun");
        data.updateWarPhase(CELL, TerritoryWarPhase.ACTIVE);
        assertTrue(TerritoryAccessManager.canWarMachineBreakBlock(data, CHARLIE, 45, 5));
        assertFalse(TerritoryAccessManager.canWarMachineBreakBlock(data, BRAVO, 45, 5));
    }

    private boolean build(ServerPlayer player, int chunkX, int chunkZ) {
        return TerritoryAccessManager.canBreakOrPlace(player, data, chunkX, chunkZ).allowed();
    }
}
