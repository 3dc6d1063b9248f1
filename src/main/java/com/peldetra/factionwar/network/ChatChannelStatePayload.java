/*
 * Payload that tells a client the name of its active chat channel and is identified as
 * factionwar:chat_channel_state. The name is encoded as one UTF-8 string, and type() returns the
 * shared TYPE for routing.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ChatChannelStatePayload(String channelName) implements CustomPacketPayload {
    public static final Type<ChatChannelStatePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("factionwar", "chat_channel_state")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ChatChannelStatePayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8,
        ChatChannelStatePayload::channelName,
        ChatChannelStatePayload::new
    );

    @Override
    public Type<ChatChannelStatePayload> type() {
        return TYPE;
    }
}
