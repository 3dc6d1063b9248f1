/*
 * Checks TerritoryMap's fixed layout on chunks 0..199 in both axes. Faction A's safe zone is at x
 * 0..39 and faction B's at x 160..199. The neutral hub is at x 70..129 and z 160..199. Between the
 * safe zones lies a grid of 10 by 10 chunk cells with ids counted from x 40 and inclusive bounds.
 */
package com.peldetra.factionwar.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class TerritoryMapTest {
    @Test
    void zonesRunFromTheEdgeInward() {
        assertEquals(TerritoryType.OUT_OF_BOUNDS, TerritoryMap.getTerritoryInfo(-1, 5).territoryType());
        assertEquals(TerritoryType.OUT_OF_BOUNDS, TerritoryMap.getTerritoryInfo(5, 200).territoryType());

        TerritoryInfo safeA = TerritoryMap.getTerritoryInfo(39, 0);
        assertEquals(TerritoryType.SAFE_ZONE, safeA.territoryType());
        assertEquals(Optional.of(Faction.A), safeA.safeZoneFaction());
        assertEquals(new TerritoryBounds(0, 39, 0, 199), safeA.bounds());

        TerritoryInfo safeB = TerritoryMap.getTerritoryInfo(160, 0);
        assertEquals(Optional.of(Faction.B), safeB.safeZoneFaction());
        assertEquals(new TerritoryBounds(160, 199, 0, 199), safeB.bounds());

        TerritoryInfo hub = TerritoryMap.getTerritoryInfo(70, 160);
        assertEquals(TerritoryType.NEUTRAL_HUB, hub.territoryType());
        assertEquals(new TerritoryBounds(70, 129, 160, 199), hub.bounds());
        // Chunk x 69 is one column short of the hub, so the same row is still claimable there.
        assertEquals(TerritoryType.CLAIMABLE, TerritoryMap.getTerritoryInfo(69, 160).territoryType());
    }

    @Test
    void claimableChunksMapToGridCellsWithInclusiveBounds() {
        // Cell ids follow (chunkX - 40) / 10 and chunkZ / 10 in every example here: (45, 12) gives
        // (0, 1), and (159, 199) gives (11, 19).
        TerritoryInfo info = TerritoryMap.getTerritoryInfo(45, 12);
        assertEquals(TerritoryType.CLAIMABLE, info.territoryType());
        assertEquals(Optional.of(new TerritoryId(0, 1)), info.territoryId());
        assertEquals(new TerritoryBounds(40, 49, 10, 19), info.bounds());
        assertEquals(new TerritoryBounds(60, 69, 30, 39), TerritoryMap.getBounds(new TerritoryId(2, 3)));
        assertEquals(Optional.of(new TerritoryId(11, 19)), TerritoryMap.getTerritoryIdForChunk(159, 199));
        assertEquals(Optional.empty(), TerritoryMap.getTerritoryIdForChunk(100, 170));
    }

    @Test
    void gridLeavesOutTheHubAndRejectsCellsOffTheMap() {
        // 12 columns by 20 rows make 240 cells; the hub covers columns 3..8 and rows 16..19, which
        // is 24 cells, leaving 216.
        assertEquals(216, TerritoryMap.TOTAL_CLAIMABLE_TERRITORIES);
        assertTrue(TerritoryMap.territoryIntersectsNeutralHub(new TerritoryId(3, 16)));
        assertFalse(TerritoryMap.getAllClaimableTerritories().contains(new TerritoryId(3, 16)));
        // Column 12 would begin at chunk 160, inside B's safe zone.
        assertThrows(IllegalArgumentException.class, () -> TerritoryMap.getBounds(new TerritoryId(12, 0)));
        assertThrows(IllegalArgumentException.class, () -> TerritoryMap.getBounds(new TerritoryId(0, -1)));
    }
}
