/*
 * Carries a target name and an amount together as one payload.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TransferMoneyPayload(String targetName, int amount) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TransferMoneyPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "transfer_money"));

    /**
     * The name is written first as a length-prefixed UTF-8 string, then the amount as a fixed
     * 4-byte int. The codec applies no range check, so a negative or zero amount is sent as is.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TransferMoneyPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, TransferMoneyPayload::targetName,
            ByteBufCodecs.INT, TransferMoneyPayload::amount,
            TransferMoneyPayload::new
    );

    @Override
    public CustomPacketPayload.Type<TransferMoneyPayload> type() {
        return TYPE;
    }
}
