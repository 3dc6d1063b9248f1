/*
 * Kinds of area a chunk position can resolve to in the territory lookup.
 */
package com.peldetra.factionwar.world;

public enum TerritoryType {
    OUT_OF_BOUNDS,
    SAFE_ZONE,
    NEUTRAL_HUB,
    WILDERNESS,
    CLAIMABLE
}
