/*
 * A fieldless single-constant enum payload. INSTANCE is the only value, and the unit codec writes
 * nothing and returns it on decode.
 */
package com.peldetra.factionwar.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public enum RequestWorldMapPayload implements CustomPacketPayload {
    INSTANCE;

    public static final Type<RequestWorldMapPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_world_map"));
    public static final StreamCodec<ByteBuf, RequestWorldMapPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestWorldMapPayload> type() {
        return TYPE;
    }
}
