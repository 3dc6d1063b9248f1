/*
 * A fieldless payload whose unit codec writes nothing and decodes to the shared INSTANCE.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestMoneyHudPayload() implements CustomPacketPayload {
    public static final Type<RequestMoneyHudPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_money_hud"));
    /**
     * Must precede STREAM_CODEC, since static fields initialize top to bottom. Any new instance
     * equals this one, because a record with no components compares nothing.
     */
    public static final RequestMoneyHudPayload INSTANCE = new RequestMoneyHudPayload();
    public static final StreamCodec<FriendlyByteBuf, RequestMoneyHudPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestMoneyHudPayload> type() {
        return TYPE;
    }
}
