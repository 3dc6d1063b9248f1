/*
 * Carries one faction name string.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SelectFactionPayload(String factionName) implements CustomPacketPayload {
    public static final Type<SelectFactionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "select_faction"));
    /**
     * StreamCodec.of takes the encoder first and the decoder second. writeUtf writes a VarInt byte
     * length and then UTF-8 bytes, and readUtf reads the same layout.
     */
    public static final StreamCodec<FriendlyByteBuf, SelectFactionPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> buffer.writeUtf(value.factionName()),
            buffer -> new SelectFactionPayload(buffer.readUtf())
    );

    @Override
    public Type<SelectFactionPayload> type() {
        return TYPE;
    }
}
