/*
 * Records which faction and team own a territory; all three fields are required, and a null throws
 * NullPointerException at construction.
 */
package com.peldetra.factionwar.world;

import java.util.Objects;

public record TerritoryClaim(TerritoryId territoryId, Faction owningFaction, TeamId owningTeam) {
    public TerritoryClaim {
        Objects.requireNonNull(territoryId, "territoryId");
        Objects.requireNonNull(owningFaction, "owningFaction");
        Objects.requireNonNull(owningTeam, "owningTeam");
    }
}
