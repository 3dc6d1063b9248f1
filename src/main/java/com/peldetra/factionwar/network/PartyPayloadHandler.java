/*
 * Server-side handling for the party GUI: it answers screen-open requests, party actions and HUD
 * requests, reading and changing FactionWarSavedData. handlePartyAction runs one action, picks a
 * status translation key, and then sends the actor a full screen snapshot built by
 * sendPartyScreenData. When an action affects another online player, that player's screen is
 * rebuilt as well. Rule failures that arrive as IllegalStateException are turned into status keys
 * by matching their message text. The HUD handler separately sends a short health list for the
 * caller's own party.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.PartyId;
import com.peldetra.factionwar.world.TeamId;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PartyPayloadHandler {
    private PartyPayloadHandler() {
    }

    public static void handleScreenDataRequest(RequestPartyScreenDataPayload payload, IPayloadContext context) {
        // The cast holds only when the payload is handled for a server player; any other player
        // type would throw ClassCastException here.
        ServerPlayer player = (ServerPlayer) context.player();
        GuiActionLogger.info(player, "party.open");
        // Opening the screen changes no state. It only pushes the current snapshot with the
        // neutral ready status.
        sendPartyScreenData(player, "factionwar.party.gui.status.ready");
    }

    public static void handlePartyAction(PartyActionPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData savedData = FactionWarSavedData.get(player.server);
        // Starts as ready, so the empty default branch still reports a valid status in the final
        // refresh.
        String statusKey = "factionwar.party.gui.status.ready";
        GuiActionLogger.info(player, "party.action", payload.action());
        // Only IllegalStateException is caught. Its message picks the status and overrides any key
        // a branch set before the throw. Any other exception skips the final screen refresh.
        try {
            // Action names are matched exactly. An unknown action falls to the empty default,
            // changes nothing and still triggers a refresh with the ready status.
            switch (payload.action()) {
                case "CREATE" -> {
                    // Trimmed before validation, so "  abc " is checked and stored as "abc".
                    String partyName = payload.inputValue().trim();
                    // The checks run in a fixed order: name format, then faction membership, then
                    // existing party, then duplicate name. The first failure sets its status,
                    // sends a chat error and breaks out of the switch, so createParty never runs.
                    if (!isValidPartyName(partyName)) {
                        statusKey = "factionwar.party.gui.status.invalid_name";
                        player.sendSystemMessage(Component.translatable("factionwar.party.error.invalid_name"));
                        break;
                    }
                    if (savedData.getFaction(player.getUUID()).isEmpty()) {
                        statusKey = "factionwar.party.gui.status.faction_required";
                        player.sendSystemMessage(Component.translatable("factionwar.party.error.faction_required"));
                        break;
                    }
                    if (savedData.getParty(player.getUUID()).isPresent()) {
                        statusKey = "factionwar.party.gui.status.already_in_party";
                        player.sendSystemMessage(Component.translatable("factionwar.party.error.already_in_party"));
                        break;
                    }
                    PartyId candidate = new PartyId(partyName);
                    if (savedData.partyExists(candidate)) {
                        statusKey = "factionwar.party.gui.status.duplicate_name";
                        player.sendSystemMessage(Component.translatable("factionwar.party.error.duplicate_name"));
                        break;
                    }
                    // Reached only after all four checks pass. Any further refusal from
                    // createParty comes back through the catch block below.
                    savedData.createParty(player.getUUID(), candidate);
                    statusKey = "factionwar.party.gui.status.created";
                    player.sendSystemMessage(Component.translatable("factionwar.party.created", partyName));
                }
                case "LEAVE" -> {
                    // The party is read before leaving, so its name is still available for the
                    // chat message after leaveParty runs.
                    PartyId party = savedData.getParty(player.getUUID()).orElse(null);
                    if (party == null) {
                        statusKey = "factionwar.party.gui.status.not_in_party";
                        player.sendSystemMessage(Component.translatable("factionwar.party.error.not_in_party"));
                        break;
                    }
                    savedData.leaveParty(player.getUUID());
                    statusKey = "factionwar.party.gui.status.left";
                    player.sendSystemMessage(Component.translatable("factionwar.party.left", party.name()));
                }
                case "DISBAND" -> {
                    PartyId party = savedData.getParty(player.getUUID()).orElse(null);
                    // Unlike LEAVE, this branch sends no chat message when there is no party. Only
                    // the screen status reports it.
                    if (party == null) {
                        statusKey = "factionwar.party.gui.status.not_in_party";
                        break;
                    }
                    // Ownership is not checked in this handler. Any refusal from disbandParty
                    // arrives as IllegalStateException and is mapped by the catch block.
                    savedData.disbandParty(player.getUUID());
                    statusKey = "factionwar.party.gui.status.disbanded";
                    player.sendSystemMessage(Component.translatable("factionwar.party.disbanded", party.name()));
                }
                case "INVITE" -> {
                    // A missing, blank or malformed id becomes null and is reported as no
                    // candidate selected, not as an error.
                    UUID targetId = parseUuid(payload.targetPlayerId());
                    if (targetId == null) {
                        statusKey = "factionwar.party.gui.status.no_candidate_selected";
                        break;
                    }
                    // If this call throws, none of the following lines run, so neither the inviter
                    // nor the target gets an invite message.
                    savedData.inviteToParty(player.getUUID(), targetId);
                    statusKey = "factionwar.party.gui.status.invited";
                    String targetName = TeamPayloadHandler.resolvePlayerName(player.server, targetId);
                    player.sendSystemMessage(Component.translatable("factionwar.party.invited", targetName));
                    // The target is notified only if online. An online target gets a chat line and
                    // a refreshed screen showing the pending invite.
                    ServerPlayer target = player.server.getPlayerList().getPlayer(targetId);
                    if (target != null) {
                        // Falls back to an empty name if the inviter has no party after the call.
                        String partyName = savedData.getParty(player.getUUID()).map(PartyId::name).orElse("");
                        target.sendSystemMessage(Component.translatable(
                                "factionwar.party.invited.member",
                                player.getGameProfile().getName(),
                                partyName
                        ));
                        sendPartyScreenData(target, "factionwar.party.gui.status.invited_pending");
                    }
                }
                case "REQUEST_JOIN" -> {
                    // The name is only trimmed here. It gets no format check, unlike CREATE.
                    PartyId party = new PartyId(payload.inputValue().trim());
                    savedData.requestToJoinParty(player.getUUID(), party);
                    statusKey = "factionwar.party.gui.status.join_requested";
                    player.sendSystemMessage(Component.translatable("factionwar.party.join.requested", party.name()));
                    // The owner is found through the stored party. If the party record is missing
                    // or the owner is offline, only the requester is told.
                    savedData.getStoredParty(party).ifPresent(storedParty -> {
                        ServerPlayer owner = player.server.getPlayerList().getPlayer(storedParty.owner());
                        if (owner != null) {
                            owner.sendSystemMessage(Component.translatable(
                                    "factionwar.party.join.requested.member",
                                    player.getGameProfile().getName(),
                                    party.name()
                            ));
                            // Refreshing the owner's screen makes the new request appear in their
                            // join-request list.
                            sendPartyScreenData(owner, "factionwar.party.gui.status.ready");
                        }
                    });
                }
                case "CANCEL_JOIN_REQUEST" -> {
                    // Cancelling notifies nobody else, and it does not refresh the owner's screen.
                    PartyId party = new PartyId(payload.inputValue().trim());
                    savedData.cancelJoinPartyRequest(player.getUUID(), party);
                    statusKey = "factionwar.party.gui.status.join_request_cancelled";
                    player.sendSystemMessage(Component.translatable("factionwar.party.join.request.cancelled", party.name()));
                }
                case "ACCEPT_JOIN_REQUEST" -> {
                    UUID targetId = parseUuid(payload.targetPlayerId());
                    if (targetId == null) {
                        statusKey = "factionwar.party.gui.status.no_join_request_selected";
                        break;
                    }
                    // An empty or unparsable selection never reaches this call. Saved-data
                    // refusals surface as exceptions and skip the messages below.
                    savedData.acceptPartyJoinRequest(player.getUUID(), targetId);
                    statusKey = "factionwar.party.gui.status.join_request_accepted";
                    String targetName = TeamPayloadHandler.resolvePlayerName(player.server, targetId);
                    player.sendSystemMessage(Component.translatable("factionwar.party.join.request.accepted", targetName));
                    ServerPlayer target = player.server.getPlayerList().getPlayer(targetId);
                    if (target != null) {
                        // The party name comes from the accepting player, not the target. If the
                        // acceptor has no party, the name sent is empty.
                        PartyId party = savedData.getParty(player.getUUID()).orElse(null);
                        String partyName = party == null ? "" : party.name();
                        target.sendSystemMessage(Component.translatable(
                                "factionwar.party.join.request.accepted.member",
                                partyName
                        ));
                        sendPartyScreenData(target, "factionwar.party.gui.status.joined");
                    }
                }
                case "REJECT_JOIN_REQUEST" -> {
                    UUID targetId = parseUuid(payload.targetPlayerId());
                    if (targetId == null) {
                        statusKey = "factionwar.party.gui.status.no_join_request_selected";
                        break;
                    }
                    // After a rejection, an online target gets a chat notice and a screen with the
                    // rejected status.
                    savedData.rejectPartyJoinRequest(player.getUUID(), targetId);
                    statusKey = "factionwar.party.gui.status.join_request_rejected";
                    String targetName = TeamPayloadHandler.resolvePlayerName(player.server, targetId);
                    player.sendSystemMessage(Component.translatable("factionwar.party.join.request.rejected", targetName));
                    ServerPlayer target = player.server.getPlayerList().getPlayer(targetId);
                    if (target != null) {
                        target.sendSystemMessage(Component.translatable("factionwar.party.join.request.rejected.member"));
                        sendPartyScreenData(target, "factionwar.party.gui.status.join_request_rejected");
                    }
                }
                case "ACCEPT_INVITE" -> {
                    // The invite is read before accepting, so its name is at hand for the message.
                    // A missing invite is reported without calling the saved data at all.
                    PartyId invite = savedData.getPendingPartyInvite(player.getUUID()).orElse(null);
                    if (invite == null) {
                        statusKey = "factionwar.party.gui.status.no_invite";
                        break;
                    }
                    savedData.acceptPartyInvite(player.getUUID());
                    statusKey = "factionwar.party.gui.status.joined";
                    player.sendSystemMessage(Component.translatable("factionwar.party.joined", invite.name()));
                }
                case "REJECT_INVITE" -> {
                    // Same guard as ACCEPT_INVITE: rejectPartyInvite runs only when an invite is
                    // pending.
                    PartyId invite = savedData.getPendingPartyInvite(player.getUUID()).orElse(null);
                    if (invite == null) {
                        statusKey = "factionwar.party.gui.status.no_invite";
                        break;
                    }
                    savedData.rejectPartyInvite(player.getUUID());
                    statusKey = "factionwar.party.gui.status.invite_rejected";
                    player.sendSystemMessage(Component.translatable("factionwar.party.invite.rejected", invite.name()));
                }
                case "KICK_MEMBER" -> {
                    UUID targetId = parseUuid(payload.targetPlayerId());
                    if (targetId == null) {
                        statusKey = "factionwar.party.gui.status.no_member_selected";
                        break;
                    }
                    // The display name is resolved before kickPartyMember runs. If the kick
                    // throws, the name is unused.
                    String targetName = TeamPayloadHandler.resolvePlayerName(player.server, targetId);
                    savedData.kickPartyMember(player.getUUID(), targetId);
                    statusKey = "factionwar.party.gui.status.member_kicked";
                    player.sendSystemMessage(Component.translatable("factionwar.party.kicked", targetName));
                    ServerPlayer target = player.server.getPlayerList().getPlayer(targetId);
                    // A kicked target who is online gets a chat notice and a screen with the
                    // kicked status.
                    if (target != null) {
                        target.sendSystemMessage(Component.translatable("factionwar.party.kicked.member"));
                        sendPartyScreenData(target, "factionwar.party.gui.status.kicked");
                    }
                }
                default -> {
                }
            }
        } catch (IllegalStateException exception) {
            // Replaces any status the branch set before the throw, so the screen shows the failure
            // reason.
            statusKey = mapExceptionToStatus(exception);
            // The raw exception text goes only to the log. The player sees the translated status
            // key as a chat message.
            GuiActionLogger.warn(player, "party.action.failed", payload.action() + " / " + exception.getMessage());
            player.sendSystemMessage(Component.translatable(statusKey));
        }

        GuiActionLogger.info(player, "party.action.result", payload.action() + " / " + statusKey);
        // Sent after any other players' refreshes, so the actor's screen reflects the final saved
        // state.
        sendPartyScreenData(player, statusKey);
    }

    public static void handlePartyHudRequest(RequestPartyHudPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData savedData = FactionWarSavedData.get(player.server);
        // A party id with no stored record is treated the same as having no party.
        PartyId currentPartyId = savedData.getParty(player.getUUID()).orElse(null);
        FactionWarSavedData.StoredParty currentParty = currentPartyId == null
                ? null
                : savedData.getStoredParty(currentPartyId).orElse(null);

        if (currentParty == null) {
            // An empty member list tells the client that the player has no party.
            PacketDistributor.sendToPlayer(player, new PartyHudPayload(List.of()));
            return;
        }

        // Members are read as UUID strings in stored order and capped at MAX_PARTY_MEMBERS. Unlike
        // the screen roster, they are not sorted.
        List<PartyHudPayload.MemberStatus> members = currentParty.members().stream()
                .map(UUID::fromString)
                .limit(FactionWarSavedData.MAX_PARTY_MEMBERS)
                .map(memberId -> {
                    // Offline members get placeholder values: health 0, max health 20 (the vanilla
                    // default player maximum), absorption 0, online false and dead false. dead is
                    // true only for a member who is online and not alive.
                    ServerPlayer online = player.server.getPlayerList().getPlayer(memberId);
                    return new PartyHudPayload.MemberStatus(
                            memberId.toString(),
                            TeamPayloadHandler.resolvePlayerName(player.server, memberId),
                            online == null ? 0.0F : online.getHealth(),
                            online == null ? 20.0F : online.getMaxHealth(),
                            online == null ? 0.0F : online.getAbsorptionAmount(),
                            currentParty.owner().equals(memberId),
                            online != null,
                            online != null && !online.isAlive()
                    );
                })
                .toList();

        PacketDistributor.sendToPlayer(player, new PartyHudPayload(members));
    }

    private static void sendPartyScreenData(ServerPlayer player, String statusKey) {
        FactionWarSavedData savedData = FactionWarSavedData.get(player.server);
        // The faction, current party and pending invite are each resolved once, and the lists
        // below filter against them. A null means the player has none.
        Faction faction = savedData.getFaction(player.getUUID()).orElse(null);
        PartyId currentPartyId = savedData.getParty(player.getUUID()).orElse(null);
        FactionWarSavedData.StoredParty currentParty = currentPartyId == null
                ? null
                : savedData.getStoredParty(currentPartyId).orElse(null);
        PartyId invitedPartyId = savedData.getPendingPartyInvite(player.getUUID()).orElse(null);
        FactionWarSavedData.StoredParty invitedParty = invitedPartyId == null
                ? null
                : savedData.getStoredParty(invitedPartyId).orElse(null);

        // Sorting the roster in reverse on the owner flag puts the owner first, because false
        // sorts before true. Names then sort case-insensitively. Example: bob, Alice (owner), carl
        // gives Alice, bob, carl.
        List<PartyScreenDataPayload.MemberEntry> members = currentParty == null ? List.of() : currentParty.members().stream()
                .map(UUID::fromString)
                .map(memberId -> new PartyScreenDataPayload.MemberEntry(
                        memberId.toString(),
                        TeamPayloadHandler.resolvePlayerName(player.server, memberId),
                        currentParty.owner().equals(memberId)
                ))
                .sorted(Comparator.comparing(PartyScreenDataPayload.MemberEntry::owner).reversed()
                        .thenComparing(PartyScreenDataPayload.MemberEntry::playerName, String.CASE_INSENSITIVE_ORDER))
                .toList();

        // Invite candidates are online players only. The list excludes the viewer, anyone already
        // in a party and anyone outside the viewer's faction. A viewer with no faction gets an
        // empty list.
        List<PartyScreenDataPayload.InviteCandidateEntry> candidates = player.server.getPlayerList().getPlayers().stream()
                .filter(candidate -> !candidate.getUUID().equals(player.getUUID()))
                .filter(candidate -> savedData.getParty(candidate.getUUID()).isEmpty())
                .filter(candidate -> faction != null && savedData.getFaction(candidate.getUUID()).orElse(null) == faction)
                .map(candidate -> new PartyScreenDataPayload.InviteCandidateEntry(
                        candidate.getUUID().toString(),
                        candidate.getGameProfile().getName(),
                        savedData.getTeam(candidate.getUUID()).map(TeamId::name).orElse("")
                ))
                .sorted(Comparator.comparing(PartyScreenDataPayload.InviteCandidateEntry::playerName, String.CASE_INSENSITIVE_ORDER))
                .toList();

        // Only parties the viewer owns are excluded; a party the viewer merely belongs to still
        // appears. Full parties, where member count has reached MAX_PARTY_MEMBERS, are hidden, as
        // are parties whose owner is in another faction. The last field records whether the viewer
        // already has a pending request there.
        List<PartyScreenDataPayload.PublicPartyEntry> publicParties = faction == null
                ? List.of()
                : savedData.getParties().stream()
                .filter(party -> !party.owner().equals(player.getUUID()))
                .filter(party -> party.members().size() < FactionWarSavedData.MAX_PARTY_MEMBERS)
                .filter(party -> savedData.getFaction(party.owner()).orElse(null) == faction)
                .map(party -> new PartyScreenDataPayload.PublicPartyEntry(
                        party.name(),
                        TeamPayloadHandler.resolvePlayerName(player.server, party.owner()),
                        party.members().size(),
                        party.pendingRequests().contains(player.getUUID().toString())
                ))
                .sorted(Comparator.comparing(PartyScreenDataPayload.PublicPartyEntry::partyName, String.CASE_INSENSITIVE_ORDER))
                .toList();

        // Requests are listed for the viewer's current party whether or not the viewer owns it. A
        // requester is kept if online or still in a faction. Offline requesters with no faction
        // are only hidden; they stay in saved data.
        List<PartyScreenDataPayload.JoinRequestEntry> joinRequests = currentParty == null
                ? List.of()
                : currentParty.pendingRequests().stream()
                .map(UUID::fromString)
                .filter(requestId -> player.server.getPlayerList().getPlayer(requestId) != null
                        || savedData.getFaction(requestId).isPresent())
                .map(requestId -> new PartyScreenDataPayload.JoinRequestEntry(
                        requestId.toString(),
                        TeamPayloadHandler.resolvePlayerName(player.server, requestId),
                        savedData.getTeam(requestId).map(TeamId::name).orElse("")
                ))
                .sorted(Comparator.comparing(PartyScreenDataPayload.JoinRequestEntry::playerName, String.CASE_INSENSITIVE_ORDER))
                .toList();

        // An empty string stands for an absent faction, party or invite. The owner flag is true
        // only when the viewer owns their current party.
        PacketDistributor.sendToPlayer(
                player,
                new PartyScreenDataPayload(
                        new PartyScreenDataPayload.PlayerInfo(
                                faction == null ? "" : faction.getTranslationKey(),
                                currentParty != null && currentParty.owner().equals(player.getUUID())
                        ),
                        new PartyScreenDataPayload.CurrentPartyInfo(
                                currentParty == null ? "" : currentParty.name(),
                                currentParty == null ? "" : TeamPayloadHandler.resolvePlayerName(player.server, currentParty.owner())
                        ),
                        new PartyScreenDataPayload.InvitationInfo(
                                invitedParty == null ? "" : invitedParty.name(),
                                invitedParty == null ? "" : TeamPayloadHandler.resolvePlayerName(player.server, invitedParty.owner())
                        ),
                        new PartyScreenDataPayload.PartyRoster(members),
                        candidates,
                        publicParties,
                        joinRequests,
                        statusKey
                )
        );
    }

    /**
     * Returns null instead of throwing for null, blank or malformed input. Callers therefore treat
     * a bad id the same as no selection.
     */
    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    private static boolean isValidPartyName(String value) {
        // The whole string must match: 3 to 16 ASCII letters, digits, underscores or hyphens. "my
        // party" fails on the space, "ab" is too short, and "Red_Team-1" passes.
        return value.matches("[A-Za-z0-9_-]{3,16}");
    }

    // Maps the saved-data exception messages to GUI status keys
    private static String mapExceptionToStatus(IllegalStateException exception) {
        // The match is exact and case-sensitive. A null message becomes empty, and that or any
        // unlisted text falls back to party_not_found.
        String message = exception.getMessage() == null ? "" : exception.getMessage();
        return switch (message) {
            case "Player faction is required" -> "factionwar.party.gui.status.faction_required";
            case "Player is not in a party" -> "factionwar.party.gui.status.not_in_party";
            case "Player is already in a party" -> "factionwar.party.gui.status.already_in_party";
            case "Target already belongs to a party" -> "factionwar.party.gui.error.target_in_party";
            case "Players are not in the same faction" -> "factionwar.party.gui.error.other_faction";
            case "Player is not the party owner" -> "factionwar.party.gui.error.owner_only";
            case "Owner cannot kick themselves" -> "factionwar.party.gui.error.cannot_kick_self";
            case "Players are not in the same party" -> "factionwar.party.gui.error.not_same_party";
            case "Cannot invite yourself" -> "factionwar.party.gui.error.cannot_invite_self";
            case "Party is full" -> "factionwar.party.gui.error.party_full";
            case "No pending party invite" -> "factionwar.party.gui.status.no_invite";
            case "No pending party join request" -> "factionwar.party.gui.status.no_join_request_selected";
            default -> "factionwar.party.gui.error.party_not_found";
        };
    }
}
