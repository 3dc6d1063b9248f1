/*
 * Packs a preview of a war declaration against one territory: its id, the defending team, a nested
 * group of three hours, a cost, a confirm flag and a status key. Every field, including the nested
 * TimingInfo, is encoded by composite in component order. Decoding rebuilds the record from the
 * same sequence.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WarDeclarationPreviewPayload(
        String territoryId,
        String defenderTeamName,
        TimingInfo timingInfo,
        int warCost,
        boolean canConfirm,
        String statusKey
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WarDeclarationPreviewPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("factionwar", "war_declaration_preview")
    );

    /**
     * TimingInfo's 12 bytes fall between defenderTeamName and warCost on the wire. canConfirm
     * takes a single byte before the closing status string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WarDeclarationPreviewPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, WarDeclarationPreviewPayload::territoryId,
            ByteBufCodecs.STRING_UTF8, WarDeclarationPreviewPayload::defenderTeamName,
            TimingInfo.STREAM_CODEC, WarDeclarationPreviewPayload::timingInfo,
            ByteBufCodecs.INT, WarDeclarationPreviewPayload::warCost,
            ByteBufCodecs.BOOL, WarDeclarationPreviewPayload::canConfirm,
            ByteBufCodecs.STRING_UTF8, WarDeclarationPreviewPayload::statusKey,
            WarDeclarationPreviewPayload::new
    );

    @Override
    public CustomPacketPayload.Type<WarDeclarationPreviewPayload> type() {
        return TYPE;
    }

    /**
     * Three fixed 4-byte ints. A window from 18 to 22 with defenseHour 20 is sent as exactly those
     * three values in that order, with no check that the hour lies inside the window.
     */
    public record TimingInfo(int defenseWindowStartHour, int defenseWindowEndHour, int defenseHour) {
        public static final StreamCodec<RegistryFriendlyByteBuf, TimingInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, TimingInfo::defenseWindowStartHour,
                ByteBufCodecs.INT, TimingInfo::defenseWindowEndHour,
                ByteBufCodecs.INT, TimingInfo::defenseHour,
                TimingInfo::new
        );
    }
}
