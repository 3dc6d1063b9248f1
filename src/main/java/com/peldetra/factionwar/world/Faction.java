/*
 * Two opposing factions. getOpposite swaps A and B, and display names come from translation keys
 * such as factionwar.faction.a.name built from the lower-cased constant.
 */
package com.peldetra.factionwar.world;

import net.minecraft.network.chat.Component;

public enum Faction {
    A,
    B;

    public Faction getOpposite() {
        return this == A ? B : A;
    }

    public String getTranslationKey() {
        return "factionwar.faction." + this.name().toLowerCase() + ".name";
    }

    public Component getDisplayName() {
        return Component.translatable(getTranslationKey());
    }
}
