/*
 * Carries values fixed at preview time, including cost and the chosen defense hour, so
 * confirmation charges and schedules exactly these.
 */
package com.peldetra.factionwar.war;

import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryId;

public record WarDeclarationPreview(
        TerritoryId territoryId,
        TeamId attackingTeam,
        TeamId defendingTeam,
        int defenseWindowStartHour,
        int defenseWindowEndHour,
        int defenseHour,
        int warCost
) {
}
