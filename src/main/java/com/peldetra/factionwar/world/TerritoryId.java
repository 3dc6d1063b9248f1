/*
 * Grid coordinates of a territory; asString gives keys such as territory_3_-2.
 */
package com.peldetra.factionwar.world;

public record TerritoryId(int gridX, int gridZ) {
    public String asString() {
        return "territory_" + gridX + "_" + gridZ;
    }
}
