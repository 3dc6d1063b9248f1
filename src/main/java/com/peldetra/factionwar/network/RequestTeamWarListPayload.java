/*
 * A fieldless payload: the unit codec writes no bytes and always decodes to INSTANCE.
 */
package com.peldetra.factionwar.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestTeamWarListPayload() implements CustomPacketPayload {
    /**
     * Must remain above STREAM_CODEC, since static fields are initialized in textual order.
     */
    public static final RequestTeamWarListPayload INSTANCE = new RequestTeamWarListPayload();
    public static final Type<RequestTeamWarListPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_team_war_list"));
    public static final StreamCodec<ByteBuf, RequestTeamWarListPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestTeamWarListPayload> type() {
        return TYPE;
    }
}
