/*
 * Payload that requests a new auction listing at the given price and is identified as
 * factionwar:create_auction_listing. Only the price is sent, as one four-byte int, and type()
 * returns TYPE for routing.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CreateAuctionListingPayload(int price) implements CustomPacketPayload {
    public static final Type<CreateAuctionListingPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("factionwar", "create_auction_listing")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, CreateAuctionListingPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.INT,
        CreateAuctionListingPayload::price,
        CreateAuctionListingPayload::new
    );

    @Override
    public Type<CreateAuctionListingPayload> type() {
        return TYPE;
    }
}
