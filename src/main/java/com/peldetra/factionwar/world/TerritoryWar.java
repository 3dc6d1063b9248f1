package com.peldetra.factionwar.world;

/**
 * A war over one claimable territory. The fields ending in Millis are wall-clock epoch milliseconds.
 */
public record TerritoryWar(
        TerritoryId territoryId,
        TeamId attackingTeam,
        TeamId defendingTeam,
        long declaredAtMillis,
        long battleStartMillis,
        int defenseHour,
        int warCost,
        TerritoryWarPhase phase
) {
}
