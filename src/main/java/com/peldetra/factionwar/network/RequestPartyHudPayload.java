/*
 * A fieldless payload modelled as a single-constant enum, so INSTANCE is the only value and exists
 * before TYPE and STREAM_CODEC initialize. The unit codec writes no bytes and decodes to INSTANCE.
 */
package com.peldetra.factionwar.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public enum RequestPartyHudPayload implements CustomPacketPayload {
    INSTANCE;

    public static final Type<RequestPartyHudPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_party_hud"));
    public static final StreamCodec<ByteBuf, RequestPartyHudPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestPartyHudPayload> type() {
        return TYPE;
    }
}
