/*
 * Describes one territory for a client-side team view in a single payload. It holds the location
 * and display name, the war flag and upkeep value, two faction access flags, the defense hours and
 * deposit, the owning team with same-faction team names, and a status translation key. The nested
 * records each carry their own StreamCodec, and the top-level codec combines them in field order.
 */
package com.peldetra.factionwar.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeamTerritoryDetailPayload(
    TerritoryInfo territoryInfo,
    AccessInfo accessInfo,
    DefenseInfo defenseInfo,
    TransferInfo transferInfo,
    String statusKey
) implements CustomPacketPayload {
    /**
     * Network id factionwar:team_territory_detail.
     */
    public static final Type<TeamTerritoryDetailPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("factionwar", "team_territory_detail")
    );

    /**
     * The wire order follows this list; both sides use this same codec, so reordering the list
     * changes the format for both at once.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TeamTerritoryDetailPayload> STREAM_CODEC = StreamCodec.composite(
        TerritoryInfo.STREAM_CODEC,
        TeamTerritoryDetailPayload::territoryInfo,
        AccessInfo.STREAM_CODEC,
        TeamTerritoryDetailPayload::accessInfo,
        DefenseInfo.STREAM_CODEC,
        TeamTerritoryDetailPayload::defenseInfo,
        TransferInfo.STREAM_CODEC,
        TeamTerritoryDetailPayload::transferInfo,
        ByteBufCodecs.STRING_UTF8,
        TeamTerritoryDetailPayload::statusKey,
        TeamTerritoryDetailPayload::new
    );

    @Override
    public Type<TeamTerritoryDetailPayload> type() {
        return TYPE;
    }

    /**
     * Every int field here is sent as a fixed four-byte value.
     */
    public record TerritoryInfo(int gridX, int gridZ, String displayName, boolean warActive, int upkeepCost) {
        public static final StreamCodec<RegistryFriendlyByteBuf, TerritoryInfo> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            TerritoryInfo::gridX,
            ByteBufCodecs.INT,
            TerritoryInfo::gridZ,
            ByteBufCodecs.STRING_UTF8,
            TerritoryInfo::displayName,
            ByteBufCodecs.BOOL,
            TerritoryInfo::warActive,
            ByteBufCodecs.INT,
            TerritoryInfo::upkeepCost,
            TerritoryInfo::new
        );
    }

    public record AccessInfo(boolean allowFactionBuild, boolean allowFactionUseBlock) {
        public static final StreamCodec<RegistryFriendlyByteBuf, AccessInfo> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            AccessInfo::allowFactionBuild,
            ByteBufCodecs.BOOL,
            AccessInfo::allowFactionUseBlock,
            AccessInfo::new
        );
    }

    public record DefenseInfo(int defenseStartHour, int defenseEndHour, int defenseDeposit) {
        public static final StreamCodec<RegistryFriendlyByteBuf, DefenseInfo> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            DefenseInfo::defenseStartHour,
            ByteBufCodecs.INT,
            DefenseInfo::defenseEndHour,
            ByteBufCodecs.INT,
            DefenseInfo::defenseDeposit,
            DefenseInfo::new
        );
    }

    /**
     * sameFactionTeams is written as a count followed by each name, and is decoded into an
     * ArrayList.
     */
    public record TransferInfo(String owningTeamName, List<String> sameFactionTeams) {
        public static final StreamCodec<RegistryFriendlyByteBuf, TransferInfo> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            TransferInfo::owningTeamName,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.collection(ArrayList::new)),
            TransferInfo::sameFactionTeams,
            TransferInfo::new
        );

        /**
         * List.copyOf makes the list immutable and detached from the caller's list, including the
         * ArrayList built during decoding; it throws NullPointerException for a null list or a
         * null element.
         */
        public TransferInfo {
            sameFactionTeams = List.copyOf(sameFactionTeams);
        }
    }
}
