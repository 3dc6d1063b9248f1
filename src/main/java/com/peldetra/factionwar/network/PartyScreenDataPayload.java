/*
 * Packs everything a party screen shows into one payload: the player's faction key and leader
 * flag, the current party, a pending invitation, the member roster, three entry lists and a status
 * key. Each nested record carries its own composite codec. STREAM_CODEC chains these codecs in a
 * fixed field order. The byte stream has no field tags, so the writer and the reader must agree
 * position by position.
 */
package com.peldetra.factionwar.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PartyScreenDataPayload(
        PlayerInfo playerInfo,
        CurrentPartyInfo currentPartyInfo,
        InvitationInfo invitationInfo,
        PartyRoster roster,
        List<InviteCandidateEntry> inviteCandidates,
        List<PublicPartyEntry> publicParties,
        List<JoinRequestEntry> joinRequests,
        String statusKey
) implements CustomPacketPayload {
    /**
     * Each payload in this package uses a distinct path under the factionwar namespace, and type()
     * returns this value so the payload is matched to its codec.
     */
    public static final Type<PartyScreenDataPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("factionwar", "party_screen_data"));

    /**
     * The eight fields are written in declaration order and read back in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyScreenDataPayload> STREAM_CODEC = new StreamCodec<>() {
        // These list codecs are built once and reused for every packet. On encode, collection
        // writes a VarInt count and then each element. On decode, ArrayList::new receives that
        // count as the initial capacity. An empty list costs one byte.
        private final StreamCodec<RegistryFriendlyByteBuf, List<InviteCandidateEntry>> inviteCandidatesCodec =
                InviteCandidateEntry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new));
        private final StreamCodec<RegistryFriendlyByteBuf, List<PublicPartyEntry>> publicPartiesCodec =
                PublicPartyEntry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new));
        private final StreamCodec<RegistryFriendlyByteBuf, List<JoinRequestEntry>> joinRequestsCodec =
                JoinRequestEntry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new));

        @Override
        public PartyScreenDataPayload decode(RegistryFriendlyByteBuf buffer) {
            // Java evaluates constructor arguments left to right, so each decode call consumes its
            // own slice of the buffer in sequence, matching the record component order.
            return new PartyScreenDataPayload(
                    PlayerInfo.STREAM_CODEC.decode(buffer),
                    CurrentPartyInfo.STREAM_CODEC.decode(buffer),
                    InvitationInfo.STREAM_CODEC.decode(buffer),
                    PartyRoster.STREAM_CODEC.decode(buffer),
                    inviteCandidatesCodec.decode(buffer),
                    publicPartiesCodec.decode(buffer),
                    joinRequestsCodec.decode(buffer),
                    ByteBufCodecs.STRING_UTF8.decode(buffer)
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, PartyScreenDataPayload value) {
            // Any reordering here must be mirrored in decode. CurrentPartyInfo and InvitationInfo
            // both encode as two strings, so swapping them would still decode without error but
            // would show the wrong data.
            PlayerInfo.STREAM_CODEC.encode(buffer, value.playerInfo());
            CurrentPartyInfo.STREAM_CODEC.encode(buffer, value.currentPartyInfo());
            InvitationInfo.STREAM_CODEC.encode(buffer, value.invitationInfo());
            PartyRoster.STREAM_CODEC.encode(buffer, value.roster());
            inviteCandidatesCodec.encode(buffer, value.inviteCandidates());
            publicPartiesCodec.encode(buffer, value.publicParties());
            joinRequestsCodec.encode(buffer, value.joinRequests());
            // STRING_UTF8 writes a VarInt byte length and then UTF-8 bytes, and it has no null
            // marker. This string and every other string field must therefore be non-null.
            ByteBufCodecs.STRING_UTF8.encode(buffer, value.statusKey());
        }
    };

    @Override
    public Type<PartyScreenDataPayload> type() {
        return TYPE;
    }

    /**
     * The faction key string is followed by the leader flag as one byte.
     */
    public record PlayerInfo(String factionKey, boolean leader) {
        public static final StreamCodec<RegistryFriendlyByteBuf, PlayerInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                PlayerInfo::factionKey,
                ByteBufCodecs.BOOL,
                PlayerInfo::leader,
                PlayerInfo::new
        );
    }

    public record CurrentPartyInfo(String partyName, String ownerName) {
        public static final StreamCodec<RegistryFriendlyByteBuf, CurrentPartyInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                CurrentPartyInfo::partyName,
                ByteBufCodecs.STRING_UTF8,
                CurrentPartyInfo::ownerName,
                CurrentPartyInfo::new
        );
    }

    public record InvitationInfo(String partyName, String ownerName) {
        public static final StreamCodec<RegistryFriendlyByteBuf, InvitationInfo> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                InvitationInfo::partyName,
                ByteBufCodecs.STRING_UTF8,
                InvitationInfo::ownerName,
                InvitationInfo::new
        );
    }

    /**
     * Wraps the member list so the roster nests the same VarInt-counted collection layout that the
     * top-level lists use.
     */
    public record PartyRoster(List<MemberEntry> members) {
        public static final StreamCodec<RegistryFriendlyByteBuf, PartyRoster> STREAM_CODEC = StreamCodec.composite(
                MemberEntry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)),
                PartyRoster::members,
                PartyRoster::new
        );
    }

    /**
     * Three fields: two strings and a one-byte owner flag.
     */
    public record MemberEntry(String playerId, String playerName, boolean owner) {
        public static final StreamCodec<RegistryFriendlyByteBuf, MemberEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                MemberEntry::playerId,
                ByteBufCodecs.STRING_UTF8,
                MemberEntry::playerName,
                ByteBufCodecs.BOOL,
                MemberEntry::owner,
                MemberEntry::new
        );
    }

    /**
     * Same three-string layout as JoinRequestEntry, so the two are indistinguishable on the wire
     * and are told apart only by their position.
     */
    public record InviteCandidateEntry(String playerId, String playerName, String teamName) {
        public static final StreamCodec<RegistryFriendlyByteBuf, InviteCandidateEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                InviteCandidateEntry::playerId,
                ByteBufCodecs.STRING_UTF8,
                InviteCandidateEntry::playerName,
                ByteBufCodecs.STRING_UTF8,
                InviteCandidateEntry::teamName,
                InviteCandidateEntry::new
        );
    }

    /**
     * memberCount uses INT, a fixed four bytes rather than a VarInt. Example: names "A" and "B",
     * count 3 and requested true encode as 2 + 2 + 4 + 1 = 9 bytes.
     */
    public record PublicPartyEntry(String partyName, String ownerName, int memberCount, boolean requested) {
        public static final StreamCodec<RegistryFriendlyByteBuf, PublicPartyEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                PublicPartyEntry::partyName,
                ByteBufCodecs.STRING_UTF8,
                PublicPartyEntry::ownerName,
                ByteBufCodecs.INT,
                PublicPartyEntry::memberCount,
                ByteBufCodecs.BOOL,
                PublicPartyEntry::requested,
                PublicPartyEntry::new
        );
    }

    /**
     * Three strings written in the order id, name, team.
     */
    public record JoinRequestEntry(String playerId, String playerName, String teamName) {
        public static final StreamCodec<RegistryFriendlyByteBuf, JoinRequestEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,
                JoinRequestEntry::playerId,
                ByteBufCodecs.STRING_UTF8,
                JoinRequestEntry::playerName,
                ByteBufCodecs.STRING_UTF8,
                JoinRequestEntry::teamName,
                JoinRequestEntry::new
        );
    }
}
