/*
 * Declares the mod's two integer settings in one common config spec, each limited to the range 0
 * to Integer.MAX_VALUE, with the builder collecting each value as it is defined.
 */
package com.peldetra.factionwar;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's common config.
 */
public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue STARTING_BALANCE = BUILDER
            .comment("Balance given to a player the first time the player's money is looked up")
            .defineInRange("startingBalance", 1000, 0, Integer.MAX_VALUE);

    public static final ModConfigSpec.IntValue TERRITORY_DEFENSE_DEPOSIT = BUILDER
            .comment("Defense deposit of a newly claimed territory; a war on it costs 1.5 times this on top of the claim cost")
            .defineInRange("territoryDefenseDeposit", 100, 0, Integer.MAX_VALUE);

    /**
     * Built last because static fields initialise in order, so the spec holds only the values
     * defined before build() runs.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
