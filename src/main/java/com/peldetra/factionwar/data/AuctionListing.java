/*
 * Holds an immutable auction listing for one item stack and converts it to and from an NBT
 * compound tag. Loading fills in defaults for the market and timestamps when those keys are
 * absent.
 */
package com.peldetra.factionwar.data;

import com.peldetra.factionwar.economy.AuctionMarket;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public record AuctionListing(int id, UUID sellerId, String sellerName, ItemStack itemStack, int price, AuctionMarket market, long createdAtMillis, long expiresAtMillis) {
	/**
	 * 48 hours, or 172,800,000 ms.
	 */
	private static final long DEFAULT_DURATION_MILLIS = 48L * 60L * 60L * 1000L;

	/**
	 * The stack is copied so that later changes to the caller's stack do not alter the listing; a
	 * null stack throws a NullPointerException here.
	 */
	public AuctionListing {
		itemStack = itemStack.copy();
	}

	/**
	 * A listing counts as expired at the exact expiry instant, not only after it.
	 */
	public boolean isExpired(long nowMillis) {
		return expiresAtMillis <= nowMillis;
	}

	public CompoundTag save(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		tag.putInt("id", this.id);
		tag.putUUID("seller_id", this.sellerId);
		tag.putString("seller_name", this.sellerName);
		tag.put("item", this.itemStack.save(registries));
		tag.putInt("price", this.price);
		tag.putString("market", this.market.name());
		tag.putLong("created_at", this.createdAtMillis);
		tag.putLong("expires_at", this.expiresAtMillis);
		return tag;
	}

	public static AuctionListing load(CompoundTag tag, HolderLookup.Provider registries) {
		// Tags without a market are treated as neutral-zone listings; an unknown name makes
		// valueOf throw an IllegalArgumentException.
		String marketName = tag.contains("market") ? tag.getString("market") : AuctionMarket.NEUTRAL_ZONE.name();
		// Without a stored creation time, the load time is used, so each load without the key
		// gives a new 48-hour window.
		long createdAtMillis = tag.contains("created_at") ? tag.getLong("created_at") : System.currentTimeMillis();
		long expiresAtMillis = tag.contains("expires_at") ? tag.getLong("expires_at") : createdAtMillis + DEFAULT_DURATION_MILLIS;
		return new AuctionListing(
			tag.getInt("id"),
			tag.getUUID("seller_id"),
			tag.getString("seller_name"),
			ItemStack.parseOptional(registries, tag.getCompound("item")),
			tag.getInt("price"),
			AuctionMarket.valueOf(marketName),
			createdAtMillis,
			expiresAtMillis
		);
	}
}
