/*
 * Serves the team screen on the server. It answers a request to open the screen and applies team
 * actions sent by the client, and both paths end by sending the player a freshly built
 * TeamScreenDataPayload. handleTeamAction switches on the action string, checks its inputs and
 * calls FactionWarSavedData to change team state. Any IllegalStateException from those calls is
 * turned into a status key by mapExceptionToStatus. Actions that change membership trigger a
 * faction roster broadcast, and join-request changes also push a refreshed screen to the team
 * owner if the owner is online.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.event.FactionRosterSyncEvents;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TeamId;
import com.mojang.authlib.GameProfile;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TeamPayloadHandler {

    /**
     * Only static handlers live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private TeamPayloadHandler() {
    }

    /**
     * The payload carries nothing that is used here: the open is logged and the current screen is
     * sent with the ready status.
     */
    public static void handleScreenDataRequest(RequestTeamScreenDataPayload payload, IPayloadContext context) {
        // The cast relies on the payload arriving on the server, where the sender is a
        // ServerPlayer.
        ServerPlayer player = (ServerPlayer) context.player();
        GuiActionLogger.info(player, "team.open");
        sendTeamScreenData(player, "factionwar.team.gui.status.ready");
    }

    /**
     * Runs one team action for the sender. statusKey starts as ready and each branch replaces it,
     * either with an error key after messaging the player and breaking out of the switch, or with
     * a success key; the final key is logged and sent back with the screen data. An unrecognised
     * action changes nothing and returns the ready screen.
     */
    public static void handleTeamAction(TeamActionPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData savedData = FactionWarSavedData.get(player.server);
        String statusKey = "factionwar.team.gui.status.ready";
        // Set only by the actions that change who is in a team (create, leave, accept, kick), and
        // read after the switch to broadcast the faction roster once.
        boolean notifyFactionMembers = false;

        GuiActionLogger.info(player, "team.action", payload.action());
        try {
            switch (payload.action()) {
                case "CREATE" -> {
                    // Trimmed before validation, so " abc " is checked and stored as "abc".
                    String teamName = payload.inputValue().trim();
                    // Checks run in this order: name format, existing team, faction, duplicate.
                    // The first failure decides the status.
                    if (!isValidTeamName(teamName)) {
                        player.sendSystemMessage(Component.translatable("factionwar.team.error.invalid_name"));
                        statusKey = "factionwar.team.gui.status.invalid_name";
                        break;
                    }
                    if (savedData.getTeam(player.getUUID()).isPresent()) {
                        player.sendSystemMessage(Component.translatable("factionwar.team.error.already_in_team"));
                        statusKey = "factionwar.team.gui.status.already_in_team";
                        break;
                    }
                    Faction faction = savedData.getFaction(player.getUUID()).orElse(null);
                    if (faction == null) {
                        player.sendSystemMessage(Component.translatable("factionwar.team.error.faction_required"));
                        statusKey = "factionwar.team.gui.status.faction_required";
                        break;
                    }
                    // The duplicate check uses the faction-plus-name id, built from the creator's
                    // own faction.
                    TeamId teamId = new TeamId(faction, teamName);
                    if (savedData.teamExists(teamId)) {
                        player.sendSystemMessage(Component.translatable("factionwar.team.error.duplicate_name"));
                        statusKey = "factionwar.team.gui.status.duplicate_name";
                        break;
                    }
                    // The saved-data call comes before the success message and the flag, so if it
                    // throws IllegalStateException the catch runs and no roster broadcast happens.
                    savedData.createTeam(player.getUUID(), teamId);
                    player.sendSystemMessage(Component.translatable("factionwar.team.created", faction.getDisplayName(), teamName));
                    statusKey = "factionwar.team.gui.status.created";
                    notifyFactionMembers = true;
                }
                case "LEAVE" -> {
                    // Read before leaveTeam so the chat message can still name the team that was
                    // left.
                    TeamId currentTeamId = savedData.getTeam(player.getUUID()).orElse(null);
                    if (currentTeamId == null) {
                        player.sendSystemMessage(Component.translatable("factionwar.team.error.not_in_team"));
                        statusKey = "factionwar.team.gui.status.not_in_team";
                        break;
                    }
                    savedData.leaveTeam(player.getUUID());
                    player.sendSystemMessage(Component.translatable("factionwar.team.left", currentTeamId.name()));
                    statusKey = "factionwar.team.gui.status.left";
                    notifyFactionMembers = true;
                }
                case "REQUEST_JOIN" -> {
                    // Unlike CREATE, the target comes from the payload's faction id and team name;
                    // a null id (blank or unknown faction, or a blank name) is reported the same
                    // way as a team that does not exist.
                    TeamId targetTeamId = parseTeamId(payload);
                    if (targetTeamId == null || !savedData.teamExists(targetTeamId)) {
                        player.sendSystemMessage(Component.translatable("factionwar.team.gui.error.team_not_found"));
                        statusKey = "factionwar.team.gui.status.team_not_found";
                        break;
                    }
                    if (savedData.getTeam(player.getUUID()).isPresent()) {
                        player.sendSystemMessage(Component.translatable("factionwar.team.error.already_in_team"));
                        statusKey = "factionwar.team.gui.status.already_in_team";
                        break;
                    }
                    if (savedData.getFaction(player.getUUID()).isEmpty()) {
                        player.sendSystemMessage(Component.translatable("factionwar.team.error.faction_required"));
                        statusKey = "factionwar.team.gui.status.faction_required";
                        break;
                    }
                    // No roster broadcast here, because a pending request does not change
                    // membership; only the owner is told, and the owner's screen is refreshed.
                    savedData.requestJoinTeam(player.getUUID(), targetTeamId);
                    player.sendSystemMessage(Component.translatable("factionwar.team.requested", targetTeamId.name()));
                    notifyTeamOwnerOfJoinRequest(player, savedData, targetTeamId);
                    statusKey = "factionwar.team.gui.status.requested";
                }
                case "CANCEL_REQUEST" -> {
                    // Having no request to cancel is not treated as an error: the player gets no
                    // chat message and the ready status.
                    TeamId requestedTeamId = savedData.getRequestedTeam(player.getUUID()).orElse(null);
                    if (requestedTeamId == null) {
                        statusKey = "factionwar.team.gui.status.ready";
                        break;
                    }
                    savedData.cancelJoinTeamRequest(player.getUUID());
                    player.sendSystemMessage(Component.translatable("factionwar.team.request.cancelled", requestedTeamId.name()));
                    // The owner's pending list has shrunk, so the owner's screen data is resent if
                    // they are online.
                    refreshTeamOwnerScreen(player.server, savedData, requestedTeamId);
                    statusKey = "factionwar.team.gui.status.request_cancelled";
                }
                case "ACCEPT_REQUEST" -> {
                    TeamId teamId = parseTeamId(payload);
                    // Both the team and the applicant must parse; a blank or malformed UUID
                    // reports team_not_found.
                    UUID targetPlayerId = parseUuid(payload.targetPlayerId());
                    if (teamId == null || targetPlayerId == null) {
                        statusKey = "factionwar.team.gui.status.team_not_found";
                        break;
                    }
                    // If this throws IllegalStateException, the rest of the branch is skipped and
                    // the catch below sets the status.
                    savedData.acceptJoinRequest(player.getUUID(), teamId, targetPlayerId);
                    player.sendSystemMessage(Component.translatable("factionwar.team.request.accepted", resolvePlayerName(player.server, targetPlayerId)));
                    // getPlayer returns null for an offline player, so the applicant is told only
                    // if online.
                    ServerPlayer targetPlayer = player.server.getPlayerList().getPlayer(targetPlayerId);
                    if (targetPlayer != null) {
                        targetPlayer.sendSystemMessage(Component.translatable("factionwar.team.request.accepted.member", teamId.name()));
                    }
                    statusKey = "factionwar.team.gui.status.member_joined";
                    notifyFactionMembers = true;
                }
                case "REJECT_REQUEST" -> {
                    TeamId teamId = parseTeamId(payload);
                    UUID targetPlayerId = parseUuid(payload.targetPlayerId());
                    if (teamId == null || targetPlayerId == null) {
                        statusKey = "factionwar.team.gui.status.team_not_found";
                        break;
                    }
                    // Rejection sets no broadcast flag; the acting player's own screen is
                    // refreshed by the send at the end of the method.
                    savedData.rejectJoinRequest(player.getUUID(), teamId, targetPlayerId);
                    player.sendSystemMessage(Component.translatable("factionwar.team.request.rejected", resolvePlayerName(player.server, targetPlayerId)));
                    ServerPlayer targetPlayer = player.server.getPlayerList().getPlayer(targetPlayerId);
                    if (targetPlayer != null) {
                        targetPlayer.sendSystemMessage(Component.translatable("factionwar.team.request.rejected.member", teamId.name()));
                    }
                    statusKey = "factionwar.team.gui.status.request_rejected";
                }
                case "KICK_MEMBER" -> {
                    UUID targetPlayerId = parseUuid(payload.targetPlayerId());
                    if (targetPlayerId == null) {
                        statusKey = "factionwar.team.gui.status.team_not_found";
                        break;
                    }
                    String targetName = resolvePlayerName(player.server, targetPlayerId);
                    savedData.kickTeamMember(player.getUUID(), targetPlayerId);
                    player.sendSystemMessage(Component.translatable("factionwar.team.kicked", targetName));
                    ServerPlayer targetPlayer = player.server.getPlayerList().getPlayer(targetPlayerId);
                    if (targetPlayer != null) {
                        targetPlayer.sendSystemMessage(Component.translatable("factionwar.team.kicked.member"));
                    }
                    statusKey = "factionwar.team.gui.status.member_kicked";
                    notifyFactionMembers = true;
                }
                // Unknown action strings fall here and leave the ready status.
                default -> statusKey = "factionwar.team.gui.status.ready";
            }
        } catch (IllegalStateException exception) {
            // The raw exception message goes only to the log; the player sees the mapped
            // translation key, both in chat and as the screen status.
            statusKey = mapExceptionToStatus(exception);
            GuiActionLogger.warn(player, "team.action.failed", payload.action() + " / " + exception.getMessage());
            player.sendSystemMessage(Component.translatable(statusKey));
        }

        // Runs after the try, so the roster is broadcast at most once per action, and not at all
        // when the action threw before setting the flag.
        if (notifyFactionMembers) {
            FactionRosterSyncEvents.broadcastRoster(player.server);
        }
        GuiActionLogger.info(player, "team.action.result", payload.action() + " / " + statusKey);
        // The reply is sent after failures too, so the client screen shows the state after the
        // attempt.
        sendTeamScreenData(player, statusKey);
    }

    /**
     * Builds the whole team screen for one player from saved data and sends it only to that
     * player. Members and pending requests come from the player's own team and are empty when the
     * player has no team. The team list covers the player's faction, or every team when the player
     * has no faction. Absent values go out as empty strings because every text field is encoded as
     * a string.
     */
    private static void sendTeamScreenData(ServerPlayer player, String statusKey) {
        FactionWarSavedData savedData = FactionWarSavedData.get(player.server);
        Faction playerFaction = savedData.getFaction(player.getUUID()).orElse(null);
        TeamId currentTeamId = savedData.getTeam(player.getUUID()).orElse(null);
        // A team id with no stored team behind it is treated the same as having no team.
        FactionWarSavedData.StoredTeam currentTeam = currentTeamId == null ? null : savedData.getStoredTeam(currentTeamId).orElse(null);
        TeamId requestedTeamId = savedData.getRequestedTeam(player.getUUID()).orElse(null);

        List<TeamScreenDataPayload.MemberEntry> members = currentTeam == null ? List.of() : currentTeam.members().stream()
            .map(UUID::fromString)
            .map(playerId -> new TeamScreenDataPayload.MemberEntry(playerId.toString(), resolvePlayerName(player.server, playerId), currentTeam.owner().equals(playerId)))
            .sorted(Comparator.comparing(TeamScreenDataPayload.MemberEntry::owner).reversed().thenComparing(TeamScreenDataPayload.MemberEntry::playerName, String.CASE_INSENSITIVE_ORDER))
            .toList();
        List<TeamScreenDataPayload.MemberEntry> pendingRequests = currentTeam == null ? List.of() : currentTeam.pendingRequests().stream()
            .map(UUID::fromString)
            .map(playerId -> new TeamScreenDataPayload.MemberEntry(playerId.toString(), resolvePlayerName(player.server, playerId), false))
            .sorted(Comparator.comparing(TeamScreenDataPayload.MemberEntry::playerName, String.CASE_INSENSITIVE_ORDER))
            .toList();
        List<TeamScreenDataPayload.TeamEntry> availableTeams = savedData.getTeams().stream()
            .filter(team -> playerFaction == null || team.faction() == playerFaction)
            .map(team -> new TeamScreenDataPayload.TeamEntry(
                team.faction().getTranslationKey(),
                team.name(),
                resolvePlayerName(player.server, team.owner()),
                team.members().size(),
                team.pendingRequests().size(),
                requestedTeamId != null && requestedTeamId.equals(team.teamId())
            ))
            .sorted(Comparator.comparing(TeamScreenDataPayload.TeamEntry::teamName, String.CASE_INSENSITIVE_ORDER))
            .toList();

        PacketDistributor.sendToPlayer(player, new TeamScreenDataPayload(
            new TeamScreenDataPayload.PlayerInfo(playerFaction == null ? "" : playerFaction.getTranslationKey(), currentTeam != null && currentTeam.owner().equals(player.getUUID())),
            new TeamScreenDataPayload.CurrentTeamInfo(currentTeam == null ? "" : currentTeam.faction().getTranslationKey(), currentTeam == null ? "" : currentTeam.name(), currentTeam == null ? "" : resolvePlayerName(player.server, currentTeam.owner())),
            new TeamScreenDataPayload.ApplicationInfo(requestedTeamId == null ? "" : requestedTeamId.faction().getTranslationKey(), requestedTeamId == null ? "" : requestedTeamId.name()),
            statusKey,
            new TeamScreenDataPayload.TeamRoster(members, pendingRequests),
            availableTeams
        ));
    }

    /**
     * Returns null for a blank or unknown faction, or a blank name. The faction id is matched
     * against enum constant names, ignoring case, e.g. "a" becomes A.
     */
    private static TeamId parseTeamId(TeamActionPayload payload) {
        if (payload.teamFactionId().isBlank() || payload.teamName().isBlank()) {
            return null;
        }
        try {
            // The team name is used as sent, without the trim that CREATE applies.
            return new TeamId(Faction.valueOf(payload.teamFactionId().toUpperCase(Locale.ROOT)), payload.teamName());
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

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

    /**
     * Looks up the online player list first, then the server's profile cache, and finally falls
     * back to the first eight characters of the UUID string, for example 123e4567-e89b-... gives
     * 123e4567. This method is package-private, unlike the other helpers.
     */
    static String resolvePlayerName(MinecraftServer server, UUID playerId) {
        ServerPlayer onlinePlayer = server.getPlayerList().getPlayer(playerId);
        if (onlinePlayer != null) {
            return onlinePlayer.getGameProfile().getName();
        }
        Optional<GameProfile> cached = server.getProfileCache().get(playerId);
        if (cached.isPresent()) {
            return cached.get().getName();
        }
        return playerId.toString().substring(0, 8);
    }

    /**
     * The whole string must match: 3 to 16 ASCII letters, digits, underscores or hyphens. "ab" and
     * "red team" fail, while "red_team" passes.
     */
    private static boolean isValidTeamName(String teamName) {
        return teamName.matches("[A-Za-z0-9_-]{3,16}");
    }

    /**
     * Tells an online owner about the new request unless the owner is the requester, then
     * refreshes the owner's screen. Does nothing if the team is no longer stored.
     */
    private static void notifyTeamOwnerOfJoinRequest(ServerPlayer requester, FactionWarSavedData savedData, TeamId targetTeamId) {
        FactionWarSavedData.StoredTeam targetTeam = savedData.getStoredTeam(targetTeamId).orElse(null);
        if (targetTeam == null) {
            return;
        }
        ServerPlayer owner = requester.server.getPlayerList().getPlayer(targetTeam.owner());
        if (owner != null && !owner.getUUID().equals(requester.getUUID())) {
            owner.sendSystemMessage(Component.translatable("factionwar.team.requested.owner", requester.getGameProfile().getName(), targetTeamId.name()));
        }
        refreshTeamOwnerScreen(requester.server, savedData, targetTeamId);
    }

    /**
     * Resends the team's screen data, with the ready status, to the owner when the owner is
     * online; the call is skipped when the team is gone.
     */
    private static void refreshTeamOwnerScreen(MinecraftServer server, FactionWarSavedData savedData, TeamId teamId) {
        FactionWarSavedData.StoredTeam team = savedData.getStoredTeam(teamId).orElse(null);
        if (team == null) {
            return;
        }
        ServerPlayer owner = server.getPlayerList().getPlayer(team.owner());
        if (owner != null) {
            sendTeamScreenData(owner, "factionwar.team.gui.status.ready");
        }
    }

    /**
     * Matches the exact message text. A null message becomes empty, and any message not listed,
     * empty included, maps to the team-not-found key, so a reworded message elsewhere falls
     * through to that default.
     */
    private static String mapExceptionToStatus(IllegalStateException exception) {
        String message = exception.getMessage() == null ? "" : exception.getMessage();
        return switch (message) {
            case "Player already belongs to a team" -> "factionwar.team.gui.status.already_in_team";
            case "Player faction does not match team faction" -> "factionwar.team.gui.error.other_faction";
            case "Player is not the team owner" -> "factionwar.team.gui.error.owner_only";
            case "Owner cannot kick themselves" -> "factionwar.team.gui.error.cannot_kick_self";
            case "Players are not in the same team" -> "factionwar.team.gui.error.not_same_team";
            case "Join request not found" -> "factionwar.team.gui.status.no_request_selected";
            default -> "factionwar.team.gui.error.team_not_found";
        };
    }
}
