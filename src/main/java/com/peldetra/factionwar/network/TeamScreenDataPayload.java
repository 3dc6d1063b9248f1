/*
 * Carries the full team screen state from server to client as one payload. It holds the viewer's
 * faction and leader flag, their current team, their pending application, a status translation
 * key, their team's roster, and the list of teams to show. Each nested record has its own
 * StreamCodec, and the top-level codec writes them in declaration order and reads them back in the
 * same order to rebuild the record.
 */
package com.peldetra.factionwar.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeamScreenDataPayload(
    PlayerInfo playerInfo,
    CurrentTeamInfo currentTeamInfo,
    ApplicationInfo applicationInfo,
    String statusKey,
    TeamRoster roster,
    List<TeamEntry> availableTeams
) implements CustomPacketPayload {
    /**
     * Identifies this payload on the network as factionwar:team_screen_data.
     */
    public static final Type<TeamScreenDataPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("factionwar", "team_screen_data")
    );

    /**
     * The order of this list is the wire order; adding a field means adding it to both the record
     * and this codec. Lists are written as a size followed by each entry and are read back into
     * ArrayLists.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TeamScreenDataPayload> STREAM_CODEC = StreamCodec.composite(
        PlayerInfo.STREAM_CODEC,
        TeamScreenDataPayload::playerInfo,
        CurrentTeamInfo.STREAM_CODEC,
        TeamScreenDataPayload::currentTeamInfo,
        ApplicationInfo.STREAM_CODEC,
        TeamScreenDataPayload::applicationInfo,
        ByteBufCodecs.STRING_UTF8,
        TeamScreenDataPayload::statusKey,
        TeamRoster.STREAM_CODEC,
        TeamScreenDataPayload::roster,
        TeamEntry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)),
        TeamScreenDataPayload::availableTeams,
        TeamScreenDataPayload::new
    );

    @Override
    public Type<TeamScreenDataPayload> type() {
        return TYPE;
    }

    /**
     * factionKey is a faction translation key, or empty when the viewer has no faction; leader is
     * true when the viewer owns their current team.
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

    /**
     * All three fields are empty strings when the viewer is in no team.
     */
    public record CurrentTeamInfo(String factionKey, String teamName, String ownerName) {
        public static final StreamCodec<RegistryFriendlyByteBuf, CurrentTeamInfo> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            CurrentTeamInfo::factionKey,
            ByteBufCodecs.STRING_UTF8,
            CurrentTeamInfo::teamName,
            ByteBufCodecs.STRING_UTF8,
            CurrentTeamInfo::ownerName,
            CurrentTeamInfo::new
        );
    }

    /**
     * Empty strings mean the viewer has no pending application.
     */
    public record ApplicationInfo(String pendingTeamFactionKey, String pendingTeamName) {
        public static final StreamCodec<RegistryFriendlyByteBuf, ApplicationInfo> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            ApplicationInfo::pendingTeamFactionKey,
            ByteBufCodecs.STRING_UTF8,
            ApplicationInfo::pendingTeamName,
            ApplicationInfo::new
        );
    }

    /**
     * Both lists are empty when the viewer has no team; members arrive owner first, and requests
     * arrive sorted by name.
     */
    public record TeamRoster(List<MemberEntry> members, List<MemberEntry> pendingRequests) {
        public static final StreamCodec<RegistryFriendlyByteBuf, TeamRoster> STREAM_CODEC = StreamCodec.composite(
            MemberEntry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)),
            TeamRoster::members,
            MemberEntry.STREAM_CODEC.apply(ByteBufCodecs.collection(ArrayList::new)),
            TeamRoster::pendingRequests,
            TeamRoster::new
        );
    }

    /**
     * playerId holds a UUID string; owner is always false in pending-request entries.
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
     * memberCount and pendingCount are the list sizes at the moment of sending; requested marks
     * the team the viewer has applied to.
     */
    public record TeamEntry(
        String factionKey,
        String teamName,
        String ownerName,
        int memberCount,
        int pendingCount,
        boolean requested
    ) {
        /**
         * ByteBufCodecs.INT writes a fixed four-byte integer, so the counts keep their full int
         * range.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TeamEntry> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            TeamEntry::factionKey,
            ByteBufCodecs.STRING_UTF8,
            TeamEntry::teamName,
            ByteBufCodecs.STRING_UTF8,
            TeamEntry::ownerName,
            ByteBufCodecs.INT,
            TeamEntry::memberCount,
            ByteBufCodecs.INT,
            TeamEntry::pendingCount,
            ByteBufCodecs.BOOL,
            TeamEntry::requested,
            TeamEntry::new
        );
    }
}
