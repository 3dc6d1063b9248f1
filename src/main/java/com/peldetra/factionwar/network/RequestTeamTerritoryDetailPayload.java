/*
 * Carries two grid coordinates for a single territory cell.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestTeamTerritoryDetailPayload(int gridX, int gridZ) implements CustomPacketPayload {
    public static final Type<RequestTeamTerritoryDetailPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "request_team_territory_detail"));
    /**
     * Each INT is a fixed four bytes, so every payload is eight bytes and negative values cost no
     * more. Example: (3, -2) writes 3 and then -2, and decode rebuilds them in that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestTeamTerritoryDetailPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            RequestTeamTerritoryDetailPayload::gridX,
            ByteBufCodecs.INT,
            RequestTeamTerritoryDetailPayload::gridZ,
            RequestTeamTerritoryDetailPayload::new
    );

    @Override
    public Type<RequestTeamTerritoryDetailPayload> type() {
        return TYPE;
    }
}
