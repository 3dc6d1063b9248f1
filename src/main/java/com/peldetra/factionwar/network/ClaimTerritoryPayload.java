/*
 * Request payload for claiming territory, identified as factionwar:claim_territory and carrying no
 * data. Its unit codec writes no bytes and decodes every packet to the shared INSTANCE.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClaimTerritoryPayload() implements CustomPacketPayload {
    public static final Type<ClaimTerritoryPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("factionwar", "claim_territory")
    );

    public static final ClaimTerritoryPayload INSTANCE = new ClaimTerritoryPayload();

    public static final StreamCodec<FriendlyByteBuf, ClaimTerritoryPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<ClaimTerritoryPayload> type() {
        return TYPE;
    }
}
