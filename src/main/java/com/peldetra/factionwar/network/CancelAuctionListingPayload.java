/*
 * Payload that carries the id of the auction listing to cancel and is identified as
 * factionwar:cancel_auction_listing. Its codec encodes just that id as one four-byte int, and
 * type() returns the shared TYPE that the network layer routes on.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CancelAuctionListingPayload(int listingId) implements CustomPacketPayload {
    public static final Type<CancelAuctionListingPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("factionwar", "cancel_auction_listing")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, CancelAuctionListingPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.INT,
        CancelAuctionListingPayload::listingId,
        CancelAuctionListingPayload::new
    );

    @Override
    public Type<CancelAuctionListingPayload> type() {
        return TYPE;
    }
}
