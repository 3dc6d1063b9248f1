/*
 * Carries the faction-selection GUI state from the server to one client. It holds whether
 * selection is required, the member count and join permission for factions A and B, and a
 * translation key for a status line. The codec writes the fields in the order the record declares
 * them.
 */
package com.peldetra.factionwar.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Synchronizes the faction-selection GUI state to a single player.
 */
public record FactionSelectionStatePayload(boolean required,
                                          int factionACount,
                                          int factionBCount,
                                          boolean canSelectA,
                                          boolean canSelectB,
                                          String statusKey) implements CustomPacketPayload {
    /**
     * The id factionwar:faction_selection_state identifies this payload. Both registration classes
     * refer to it through TYPE.
     */
    public static final Type<FactionSelectionStatePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("factionwar", "faction_selection_state"));

    /**
     * Encoding follows this order and the decoded values reach the constructor in the same order,
     * so reordering one side alone breaks decoding. INT fields are written as fixed four-byte
     * values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FactionSelectionStatePayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL,
        FactionSelectionStatePayload::required,
        ByteBufCodecs.INT,
        FactionSelectionStatePayload::factionACount,
        ByteBufCodecs.INT,
        FactionSelectionStatePayload::factionBCount,
        ByteBufCodecs.BOOL,
        FactionSelectionStatePayload::canSelectA,
        ByteBufCodecs.BOOL,
        FactionSelectionStatePayload::canSelectB,
        ByteBufCodecs.STRING_UTF8,
        FactionSelectionStatePayload::statusKey,
        FactionSelectionStatePayload::new
    );

    @Override
    public Type<FactionSelectionStatePayload> type() {
        return TYPE;
    }
}
