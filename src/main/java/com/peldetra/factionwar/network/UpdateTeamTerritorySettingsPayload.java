/*
 * Holds settings for one grid cell: its coordinates plus two nested rule groups. One group is two
 * booleans; the other is three ints for hours and a deposit, plus a display name. The top-level
 * composite codec writes the coordinates and then delegates each group to its nested codec. The
 * AccessRules bytes therefore sit between gridZ and the DefenseRules bytes.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpdateTeamTerritorySettingsPayload(int gridX, int gridZ, AccessRules accessRules, DefenseRules defenseRules) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<UpdateTeamTerritorySettingsPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("factionwar", "update_team_territory_settings")
    );

    /**
     * Nested codecs work as ordinary components here because composite only needs one StreamCodec
     * per component. Reordering these lines changes the wire layout.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateTeamTerritorySettingsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, UpdateTeamTerritorySettingsPayload::gridX,
            ByteBufCodecs.INT, UpdateTeamTerritorySettingsPayload::gridZ,
            AccessRules.STREAM_CODEC, UpdateTeamTerritorySettingsPayload::accessRules,
            DefenseRules.STREAM_CODEC, UpdateTeamTerritorySettingsPayload::defenseRules,
            UpdateTeamTerritorySettingsPayload::new
    );

    @Override
    public CustomPacketPayload.Type<UpdateTeamTerritorySettingsPayload> type() {
        return TYPE;
    }

    /**
     * Each boolean becomes one byte, so this group always encodes as exactly two bytes.
     */
    public record AccessRules(boolean allowFactionBuild, boolean allowFactionUseBlock) {
        public static final StreamCodec<RegistryFriendlyByteBuf, AccessRules> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, AccessRules::allowFactionBuild,
                ByteBufCodecs.BOOL, AccessRules::allowFactionUseBlock,
                AccessRules::new
        );
    }

    /**
     * Start and end hours and the deposit are sent as plain 4-byte ints. The codec checks neither
     * a 0–23 range nor that start comes before end, so any such rule has to be enforced where the
     * values are used.
     */
    public record DefenseRules(int defenseStartHour, int defenseEndHour, int defenseDeposit, String displayName) {
        public static final StreamCodec<RegistryFriendlyByteBuf, DefenseRules> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, DefenseRules::defenseStartHour,
                ByteBufCodecs.INT, DefenseRules::defenseEndHour,
                ByteBufCodecs.INT, DefenseRules::defenseDeposit,
                ByteBufCodecs.STRING_UTF8, DefenseRules::displayName,
                DefenseRules::new
        );
    }
}
