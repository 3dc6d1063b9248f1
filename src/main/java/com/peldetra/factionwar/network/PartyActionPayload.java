/*
 * Client-to-server record of three strings under the id factionwar:party_action: an action name, a
 * target player id kept as text, and a free input value.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PartyActionPayload(String action, String targetPlayerId, String inputValue) implements CustomPacketPayload {
    public static final Type<PartyActionPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "party_action"));

    /**
     * The three strings are always written in the order action, target, input, each as
     * length-prefixed UTF-8. The decoder reads them back in the same order into the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyActionPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            PartyActionPayload::action,
            ByteBufCodecs.STRING_UTF8,
            PartyActionPayload::targetPlayerId,
            ByteBufCodecs.STRING_UTF8,
            PartyActionPayload::inputValue,
            PartyActionPayload::new
        );

    @Override
    public Type<PartyActionPayload> type() {
        return TYPE;
    }
}
