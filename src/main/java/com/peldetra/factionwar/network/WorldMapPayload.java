/*
 * Sends a list of claimed grid cells, each with a faction key and an at-war flag, as one payload.
 */
package com.peldetra.factionwar.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WorldMapPayload(List<ClaimEntry> claims) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WorldMapPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "world_map"));

    /**
     * apply(collection(ArrayList::new)) turns the single-entry codec into a list codec. It writes
     * a VarInt count followed by each entry, and decodes into a new ArrayList. Three claims, for
     * example, become a one-byte count of 3 and then three entries. An empty list encodes as the
     * single count byte 0.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldMapPayload> STREAM_CODEC = StreamCodec.composite(
            ClaimEntry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)), WorldMapPayload::claims,
            WorldMapPayload::new
    );

    @Override
    public CustomPacketPayload.Type<WorldMapPayload> type() {
        return TYPE;
    }

    /**
     * Each entry takes 4 + 4 bytes for the coordinates, a length-prefixed faction key, and one
     * byte for atWar.
     */
    public record ClaimEntry(int gridX, int gridZ, String factionKey, boolean atWar) {
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, ClaimEntry::gridX,
                ByteBufCodecs.INT, ClaimEntry::gridZ,
                ByteBufCodecs.STRING_UTF8, ClaimEntry::factionKey,
                ByteBufCodecs.BOOL, ClaimEntry::atWar,
                ClaimEntry::new
        );
    }
}
