/*
 * A fieldless payload whose unit codec writes nothing and decodes to INSTANCE.
 */
package com.peldetra.factionwar.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestTeamScreenDataPayload() implements CustomPacketPayload {
    /**
     * Declared first so it is already set when STREAM_CODEC below captures it. Static fields
     * initialize in textual order.
     */
    public static final RequestTeamScreenDataPayload INSTANCE = new RequestTeamScreenDataPayload();
    public static final Type<RequestTeamScreenDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_team_screen_data"));
    public static final StreamCodec<ByteBuf, RequestTeamScreenDataPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestTeamScreenDataPayload> type() {
        return TYPE;
    }
}
