package com.peldetra.factionwar.economy;

import com.peldetra.factionwar.world.Faction;

import java.util.Optional;

import net.minecraft.network.chat.Component;

/**
 * Identifies the three auction markets: one safe zone per faction and one neutral zone. Each
 * market has a listing tax, a translatable display name and an optional owning faction.
 */
public enum AuctionMarket {
	A_SAFE_ZONE,
	B_SAFE_ZONE,
	NEUTRAL_ZONE;

	/**
	 * Whole-number percent: 5 for either safe zone, 10 for the neutral zone.
	 */
	public int listingTaxPercent() {
		return switch (this) {
			case A_SAFE_ZONE, B_SAFE_ZONE -> 5;
			case NEUTRAL_ZONE -> 10;
		};
	}

	public Component getDisplayName() {
		return switch (this) {
			case A_SAFE_ZONE -> Component.translatable("factionwar.market.safe_zone", Faction.A.getDisplayName());
			case B_SAFE_ZONE -> Component.translatable("factionwar.market.safe_zone", Faction.B.getDisplayName());
			case NEUTRAL_ZONE -> Component.translatable("factionwar.market.neutral_zone");
		};
	}

	/**
	 * Empty for the neutral zone, since no faction owns it.
	 */
	public Optional<Faction> owningFaction() {
		return switch (this) {
			case A_SAFE_ZONE -> Optional.of(Faction.A);
			case B_SAFE_ZONE -> Optional.of(Faction.B);
			case NEUTRAL_ZONE -> Optional.empty();
		};
	}
}
