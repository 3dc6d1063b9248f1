package com.peldetra.factionwar.world;

/**
 * A war over one claimable territory. The fields ending in GameTime are game-time values.
 */
public record TerritoryWar(
        TerritoryId territoryId,
        TeamId attackingTeam,
        TeamId defendingTeam,
        long declaredAtGameTime,
        long battleStartGameTime,
        int defenseHour,
        int warCost,
        TerritoryWarPhase phase
) {
}
