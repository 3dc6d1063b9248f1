/*
 * Carries a roster from server to client as a list of rows, each holding a player id, faction name
 * and team name as UTF-8 strings. The list is length-prefixed and decoded into an ArrayList
 * through Entry's composite codec.
 */
package com.peldetra.factionwar.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Registered under factionwar:faction_roster; the only field is the list of rows.
 */
public record FactionRosterPayload(List<Entry> players) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FactionRosterPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "faction_roster"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FactionRosterPayload> STREAM_CODEC = StreamCodec.composite(
            Entry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)), FactionRosterPayload::players,
            FactionRosterPayload::new
    );

    @Override
    public Type<FactionRosterPayload> type() {
        return TYPE;
    }

    /**
     * The player id is sent as a plain string, so the receiver has to parse it back if it needs a
     * UUID; the three fields are encoded in this order.
     */
    public record Entry(String playerId, String factionName, String teamName) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Entry::playerId,
                ByteBufCodecs.STRING_UTF8, Entry::factionName,
                ByteBufCodecs.STRING_UTF8, Entry::teamName,
                Entry::new
        );
    }
}
