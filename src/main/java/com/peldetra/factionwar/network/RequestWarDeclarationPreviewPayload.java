/*
 * A fieldless payload encoded as zero bytes by its unit codec, which decodes to INSTANCE.
 */
package com.peldetra.factionwar.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestWarDeclarationPreviewPayload() implements CustomPacketPayload {
    /**
     * Declared before STREAM_CODEC so that unit() receives an initialized instance rather than
     * null.
     */
    public static final RequestWarDeclarationPreviewPayload INSTANCE = new RequestWarDeclarationPreviewPayload();
    public static final Type<RequestWarDeclarationPreviewPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_war_declaration_preview"));
    public static final StreamCodec<ByteBuf, RequestWarDeclarationPreviewPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestWarDeclarationPreviewPayload> type() {
        return TYPE;
    }
}
