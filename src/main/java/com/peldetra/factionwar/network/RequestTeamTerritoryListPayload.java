/*
 * A fieldless payload whose unit codec writes nothing and returns the shared INSTANCE on decode.
 */
package com.peldetra.factionwar.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestTeamTerritoryListPayload() implements CustomPacketPayload {
    /**
     * Placed above STREAM_CODEC because static fields initialize in order, and unit() needs a
     * non-null instance.
     */
    public static final RequestTeamTerritoryListPayload INSTANCE = new RequestTeamTerritoryListPayload();
    public static final Type<RequestTeamTerritoryListPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_team_territory_list"));
    public static final StreamCodec<ByteBuf, RequestTeamTerritoryListPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestTeamTerritoryListPayload> type() {
        return TYPE;
    }
}
