/*
 * Carries a team territory war request from the client: an action string and the grid coordinates
 * of the target territory. The codec writes them as a UTF-8 string followed by two fixed-width
 * ints, and rebuilds the record from them in the same order.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 团队领地战争操作请求。
 */
public record TeamWarActionPayload(String action, int gridX, int gridZ) implements CustomPacketPayload {
    /**
     * Client and server must register this same namespaced id for incoming data to be matched to
     * STREAM_CODEC.
     */
    public static final Type<TeamWarActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "team_war_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeamWarActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            TeamWarActionPayload::action,
            ByteBufCodecs.INT,
            TeamWarActionPayload::gridX,
            ByteBufCodecs.INT,
            TeamWarActionPayload::gridZ,
            TeamWarActionPayload::new
    );

    @Override
    public Type<TeamWarActionPayload> type() {
        return TYPE;
    }
}
