/*
 * A fieldless single-constant enum payload. INSTANCE is created before the static fields below,
 * and the unit codec writes no bytes, returning INSTANCE on decode.
 */
package com.peldetra.factionwar.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public enum RequestPartyScreenDataPayload implements CustomPacketPayload {
    INSTANCE;

    public static final Type<RequestPartyScreenDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_party_screen_data"));
    public static final StreamCodec<ByteBuf, RequestPartyScreenDataPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestPartyScreenDataPayload> type() {
        return TYPE;
    }
}
