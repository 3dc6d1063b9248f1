package com.peldetra.factionwar.world;

/**
 * Chunk bounds of a zone or territory; both ends are inclusive.
 */
public record TerritoryBounds(int minChunkX, int maxChunkX, int minChunkZ, int maxChunkZ) {
}
