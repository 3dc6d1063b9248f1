/*
 * Bundles one territory's details for a screen into a single network payload: three identifying
 * strings, then four nested records for owner, economy, action and war state. The outer codec
 * writes the three strings and then hands each nested record to that record's own codec, in a
 * fixed order. Decoding reads the same sequence back. TYPE and STREAM_CODEC are what the
 * networking layer pairs to route these bytes, so both ends must agree on them.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TerritoryScreenDataPayload(
        String territoryType,
        String territoryId,
        String territoryName,
        OwnerInfo ownerInfo,
        EconomyInfo economyInfo,
        ActionInfo actionInfo,
        WarInfo warInfo
) implements CustomPacketPayload {
    /**
     * The id factionwar:territory_screen_data selects this codec on receipt, so both ends must use
     * the same id.
     */
    public static final CustomPacketPayload.Type<TerritoryScreenDataPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("factionwar", "territory_screen_data")
    );

    /**
     * This codec is written by hand rather than built with composite, so decode and encode must
     * list all seven fields in the same positions. A mismatch makes every later field read from
     * the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TerritoryScreenDataPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public TerritoryScreenDataPayload decode(RegistryFriendlyByteBuf buffer) {
            // Java evaluates constructor arguments left to right, so the buffer is read in
            // record-component order, matching the writes in encode.
            return new TerritoryScreenDataPayload(
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer),
                    OwnerInfo.STREAM_CODEC.decode(buffer),
                    EconomyInfo.STREAM_CODEC.decode(buffer),
                    ActionInfo.STREAM_CODEC.decode(buffer),
                    WarInfo.STREAM_CODEC.decode(buffer)
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, TerritoryScreenDataPayload value) {
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.territoryType());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.territoryId());
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.territoryName());
            // Nested records are written inline with no length prefix, so decoding depends on each
            // nested codec consuming exactly the bytes it wrote.
            OwnerInfo.STREAM_CODEC.encode(buffer, value.ownerInfo());
            EconomyInfo.STREAM_CODEC.encode(buffer, value.economyInfo());
            ActionInfo.STREAM_CODEC.encode(buffer, value.actionInfo());
            WarInfo.STREAM_CODEC.encode(buffer, value.warInfo());
        }
    };

    @Override
    public CustomPacketPayload.Type<TerritoryScreenDataPayload> type() {
        return TYPE;
    }

    /**
     * Each string goes out as a VarInt byte length followed by its UTF-8 bytes.
     */
    public record OwnerInfo(String factionKey, String teamName) {
        public static final StreamCodec<RegistryFriendlyByteBuf, OwnerInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, OwnerInfo::factionKey,
                ByteBufCodecs.STRING_UTF8, OwnerInfo::teamName,
                OwnerInfo::new
        );
    }

    /**
     * Encoded as three fixed 4-byte ints, 12 bytes whatever the values. A balance of 500 takes the
     * same space as 0, and negatives keep their sign.
     */
    public record EconomyInfo(int playerBalance, int claimCost, int warCost) {
        public static final StreamCodec<RegistryFriendlyByteBuf, EconomyInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, EconomyInfo::playerBalance,
                ByteBufCodecs.INT, EconomyInfo::claimCost,
                ByteBufCodecs.INT, EconomyInfo::warCost,
                EconomyInfo::new
        );
    }

    public record ActionInfo(boolean canClaim, boolean canDeclareWar, String statusKey) {
        public static final StreamCodec<RegistryFriendlyByteBuf, ActionInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, ActionInfo::canClaim,
                ByteBufCodecs.BOOL, ActionInfo::canDeclareWar,
                ByteBufCodecs.STRING_UTF8, ActionInfo::statusKey,
                ActionInfo::new
        );
    }

    /**
     * All six fields are sent even when active is false, because the codec has no optional branch.
     * An inactive war therefore still carries four strings and a defense hour.
     */
    public record WarInfo(
            boolean active,
            String attackerFactionKey,
            String attackerTeamName,
            String defenderFactionKey,
            String defenderTeamName,
            int defenseHour
    ) {
        public static final StreamCodec<RegistryFriendlyByteBuf, WarInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, WarInfo::active,
                ByteBufCodecs.STRING_UTF8, WarInfo::attackerFactionKey,
                ByteBufCodecs.STRING_UTF8, WarInfo::attackerTeamName,
                ByteBufCodecs.STRING_UTF8, WarInfo::defenderFactionKey,
                ByteBufCodecs.STRING_UTF8, WarInfo::defenderTeamName,
                ByteBufCodecs.INT, WarInfo::defenseHour,
                WarInfo::new
        );
    }
}
