/*
 * What a chunk lookup reports: territory type, bounds, and the optional safe-zone owner and
 * territory id.
 */
package com.peldetra.factionwar.world;

import java.util.Optional;

public record TerritoryInfo(
        TerritoryType territoryType,
        TerritoryBounds bounds,
        Optional<Faction> safeZoneFaction,
        Optional<TerritoryId> territoryId
) {
}
