/*
 * Identifies one grid cell by two int coordinates and pairs it with a target team name in a single
 * payload.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TransferTeamTerritoryPayload(int gridX, int gridZ, String targetTeamName) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TransferTeamTerritoryPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "transfer_team_territory"));

    /**
     * The wire order is gridX, gridZ, then the name: 8 bytes of ints followed by the
     * VarInt-prefixed string. Cell (3, -2), for example, is two 4-byte two's-complement ints, so
     * negative coordinates round-trip intact.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TransferTeamTerritoryPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, TransferTeamTerritoryPayload::gridX,
            ByteBufCodecs.INT, TransferTeamTerritoryPayload::gridZ,
            ByteBufCodecs.STRING_UTF8, TransferTeamTerritoryPayload::targetTeamName,
            TransferTeamTerritoryPayload::new
    );

    @Override
    public Type<TransferTeamTerritoryPayload> type() {
        return TYPE;
    }
}
