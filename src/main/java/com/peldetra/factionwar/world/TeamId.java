/*
 * A team is identified by its faction and its name together, and neither may be null.
 */
package com.peldetra.factionwar.world;

import java.util.Objects;

public record TeamId(Faction faction, String name) {
    public TeamId {
        Objects.requireNonNull(faction, "faction");
        Objects.requireNonNull(name, "name");
    }
}
