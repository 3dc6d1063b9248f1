/*
 * A fieldless payload whose unit codec writes no bytes and decodes to INSTANCE.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestTeamVaultScreenDataPayload() implements CustomPacketPayload {
    public static final RequestTeamVaultScreenDataPayload INSTANCE = new RequestTeamVaultScreenDataPayload();
    public static final Type<RequestTeamVaultScreenDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_team_vault_screen_data"));
    /**
     * The RegistryFriendlyByteBuf type changes nothing on the wire, because unit writes nothing.
     * INSTANCE must be initialized above this line.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestTeamVaultScreenDataPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<RequestTeamVaultScreenDataPayload> type() {
        return TYPE;
    }
}
