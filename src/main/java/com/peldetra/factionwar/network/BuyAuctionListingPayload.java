/*
 * Payload that carries the id of the auction listing to buy and is identified as
 * factionwar:buy_auction_listing. The codec writes and reads only that id, and type() returns the
 * shared TYPE so the network layer can route the packet.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BuyAuctionListingPayload(int listingId) implements CustomPacketPayload {
    public static final Type<BuyAuctionListingPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("factionwar", "buy_auction_listing")
    );

    /**
     * INT writes a fixed four-byte int, so reading must use the same codec for the bytes to line
     * up.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuyAuctionListingPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.INT,
        BuyAuctionListingPayload::listingId,
        BuyAuctionListingPayload::new
    );

    @Override
    public Type<BuyAuctionListingPayload> type() {
        return TYPE;
    }
}
