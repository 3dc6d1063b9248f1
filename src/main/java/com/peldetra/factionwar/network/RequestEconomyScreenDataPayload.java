/*
 * A fieldless payload: its unit codec writes no bytes and decodes to INSTANCE, so only the TYPE id
 * distinguishes it on the wire.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestEconomyScreenDataPayload() implements CustomPacketPayload {
    public static final Type<RequestEconomyScreenDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_economy_screen_data"));
    /**
     * Static fields initialize in textual order, so this must stay above STREAM_CODEC, or unit()
     * would capture null.
     */
    public static final RequestEconomyScreenDataPayload INSTANCE = new RequestEconomyScreenDataPayload();
    public static final StreamCodec<FriendlyByteBuf, RequestEconomyScreenDataPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestEconomyScreenDataPayload> type() {
        return TYPE;
    }
}
