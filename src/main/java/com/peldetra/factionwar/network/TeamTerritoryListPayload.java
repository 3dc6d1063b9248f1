/*
 * Carries the server's answer to a team territory list request. It holds the requester's team
 * name, the leader name, a translation key for the status line, and one entry per territory the
 * team holds. STREAM_CODEC writes the three strings and then the list, and reads them back in the
 * same order. The record's component order and the codec's getter pairing must therefore stay
 * matched on both sides.
 */
package com.peldetra.factionwar.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeamTerritoryListPayload(
        String currentTeamName,
        String leaderName,
        String statusKey,
        List<Entry> territories
) implements CustomPacketPayload {
    /**
     * The namespaced id "factionwar:team_territory_list" identifies this payload on the wire, so
     * client and server must register the same id for STREAM_CODEC to be chosen.
     */
    public static final Type<TeamTerritoryListPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "team_territory_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TeamTerritoryListPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            TeamTerritoryListPayload::currentTeamName,
            ByteBufCodecs.STRING_UTF8,
            TeamTerritoryListPayload::leaderName,
            ByteBufCodecs.STRING_UTF8,
            TeamTerritoryListPayload::statusKey,
            Entry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)),
            TeamTerritoryListPayload::territories,
            TeamTerritoryListPayload::new
    );

    @Override
    public Type<TeamTerritoryListPayload> type() {
        return TYPE;
    }

    /**
     * Grid coordinates travel as fixed-width ints. warActive only says whether a war record exists
     * for the territory, and upkeepCost is the per-territory value the server reports.
     */
    public record Entry(int gridX, int gridZ, String displayName, boolean warActive, int upkeepCost) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT,
                Entry::gridX,
                ByteBufCodecs.INT,
                Entry::gridZ,
                ByteBufCodecs.STRING_UTF8,
                Entry::displayName,
                ByteBufCodecs.BOOL,
                Entry::warActive,
                ByteBufCodecs.INT,
                Entry::upkeepCost,
                Entry::new
        );
    }
}
