/*
 * A fieldless single-constant enum payload. The unit codec writes no bytes and decodes to
 * INSTANCE, which exists before the static fields below.
 */
package com.peldetra.factionwar.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public enum RequestWarHudPayload implements CustomPacketPayload {
    INSTANCE;

    public static final Type<RequestWarHudPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_war_hud"));
    public static final StreamCodec<ByteBuf, RequestWarHudPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestWarHudPayload> type() {
        return TYPE;
    }
}
