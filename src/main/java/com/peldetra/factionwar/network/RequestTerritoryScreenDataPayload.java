/*
 * A fieldless payload whose unit codec writes nothing and returns INSTANCE when decoding.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestTerritoryScreenDataPayload() implements CustomPacketPayload {
    public static final Type<RequestTerritoryScreenDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_territory_screen_data"));
    /**
     * Must remain above STREAM_CODEC: static fields initialize in textual order, and unit() would
     * otherwise capture null.
     */
    public static final RequestTerritoryScreenDataPayload INSTANCE = new RequestTerritoryScreenDataPayload();
    public static final StreamCodec<FriendlyByteBuf, RequestTerritoryScreenDataPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestTerritoryScreenDataPayload> type() {
        return TYPE;
    }
}
