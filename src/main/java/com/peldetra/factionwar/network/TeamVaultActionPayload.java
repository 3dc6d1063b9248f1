/*
 * Carries a team vault request from the client: an action name and an amount, written as a UTF-8
 * string then a fixed-width int and read back in that order. TeamVaultPayloadHandler acts only on
 * "DEPOSIT" and "WITHDRAW"; for any other string it changes nothing.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeamVaultActionPayload(String action, int amount) implements CustomPacketPayload {
    public static final Type<TeamVaultActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "team_vault_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeamVaultActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            TeamVaultActionPayload::action,
            ByteBufCodecs.INT,
            TeamVaultActionPayload::amount,
            TeamVaultActionPayload::new
    );

    @Override
    public Type<TeamVaultActionPayload> type() {
        return TYPE;
    }
}
