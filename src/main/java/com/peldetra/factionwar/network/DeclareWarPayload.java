/*
 * Request payload for declaring war, identified as factionwar:declare_war and carrying no fields.
 * Its unit codec writes nothing and decodes every packet to the shared INSTANCE.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DeclareWarPayload() implements CustomPacketPayload {
    public static final Type<DeclareWarPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("factionwar", "declare_war")
    );

    public static final DeclareWarPayload INSTANCE = new DeclareWarPayload();

    public static final StreamCodec<FriendlyByteBuf, DeclareWarPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<DeclareWarPayload> type() {
        return TYPE;
    }
}
