/*
 * Client-bound record that carries a single int balance under the id factionwar:money_hud.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoneyHudPayload(int balance) implements CustomPacketPayload {
    public static final Type<MoneyHudPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("factionwar", "money_hud"));

    /**
     * The balance is written as a fixed four-byte int. The codec needs only a plain
     * FriendlyByteBuf because no registry data is involved.
     */
    public static final StreamCodec<FriendlyByteBuf, MoneyHudPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.INT,
        MoneyHudPayload::balance,
        MoneyHudPayload::new
    );

    @Override
    public Type<MoneyHudPayload> type() {
        return TYPE;
    }
}
