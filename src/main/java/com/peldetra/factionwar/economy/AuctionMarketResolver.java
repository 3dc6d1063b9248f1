/*
 * Decides which auction market, if any, can be used from a territory. A neutral hub always gives
 * the neutral market. A safe zone gives its faction's market only to a player of that same
 * faction. Every other territory type gives none.
 */
package com.peldetra.factionwar.economy;

import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

public final class AuctionMarketResolver {
	private AuctionMarketResolver() {
	}

	/**
	 * Looks up the territory of the player's current chunk, but passes no faction, so a safe zone
	 * always resolves to empty from here.
	 */
	public static Optional<AuctionMarket> resolve(Player player) {
		TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
		return resolve(territoryInfo, Optional.empty());
	}

	public static Optional<AuctionMarket> resolve(TerritoryInfo territoryInfo) {
		return resolve(territoryInfo, Optional.empty());
	}

	public static Optional<AuctionMarket> resolve(TerritoryInfo territoryInfo, Optional<Faction> playerFaction) {
		// The switch covers every territory type, so each one maps to a result explicitly.
		return switch (territoryInfo.territoryType()) {
			// If the safe zone has no faction, or the player's faction is absent or different, the
			// result is empty.
			case SAFE_ZONE -> territoryInfo.safeZoneFaction()
				.filter(safeZoneFaction -> playerFaction.isPresent() && playerFaction.get() == safeZoneFaction)
				.map(AuctionMarketResolver::forFactionSafeZone);
			case NEUTRAL_HUB -> Optional.of(AuctionMarket.NEUTRAL_ZONE);
			case OUT_OF_BOUNDS, WILDERNESS, CLAIMABLE -> Optional.empty();
		};
	}

	/**
	 * Any faction other than A maps to B's safe-zone market.
	 */
	private static AuctionMarket forFactionSafeZone(Faction faction) {
		return faction == Faction.A ? AuctionMarket.A_SAFE_ZONE : AuctionMarket.B_SAFE_ZONE;
	}
}
