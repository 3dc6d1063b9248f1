/*
 * Carries a generic team command as five strings: an action, a team faction id, a team name, a
 * target player id and an input value. The composite codec writes all five in that order every
 * time, so a field that an action does not use still needs a non-null string.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeamActionPayload(
        String action,
        String teamFactionId,
        String teamName,
        String targetPlayerId,
        String inputValue
) implements CustomPacketPayload {
    public static final Type<TeamActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "team_action"));
    /**
     * Example: five one-character strings encode as five pairs of a one-byte VarInt length and one
     * data byte, ten bytes in all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TeamActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            TeamActionPayload::action,
            ByteBufCodecs.STRING_UTF8,
            TeamActionPayload::teamFactionId,
            ByteBufCodecs.STRING_UTF8,
            TeamActionPayload::teamName,
            ByteBufCodecs.STRING_UTF8,
            TeamActionPayload::targetPlayerId,
            ByteBufCodecs.STRING_UTF8,
            TeamActionPayload::inputValue,
            TeamActionPayload::new
    );

    @Override
    public Type<TeamActionPayload> type() {
        return TYPE;
    }
}
