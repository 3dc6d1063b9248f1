/*
 * Registers /party and maps each subcommand to a handler that reads or changes party membership
 * and invites in FactionWarSavedData. Inviting, accepting, rejecting, kicking and disbanding leave
 * their rules to saved-data methods, which refuse by throwing IllegalStateException. The handlers
 * catch these and turn the message text into a translation key through
 * mapExceptionToTranslationKey. Creating, leaving, accepting, rejecting and disbanding first check
 * some conditions here so they can report a specific failure. The admin subcommands remove players
 * directly, reply in literal English and write audit entries.
 */
package com.peldetra.factionwar.command;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.PartyId;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class PartyCommand {
    /**
     * Thrown from createParty when the name fails its pattern. Being a CommandSyntaxException,
     * Brigadier shows its translated message as the command error.
     */
    private static final SimpleCommandExceptionType INVALID_NAME = new SimpleCommandExceptionType(
            Component.translatable("factionwar.party.error.invalid_name")
    );

    private PartyCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Both name arguments use StringArgumentType.word(), so a name is a single unquoted token
        // with no spaces. The admin branch adds isAdmin on top of the isUser check on the root.
        dispatcher.register(Commands.literal("party")
                .requires(CommandAccess::isUser)
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> createParty(context.getSource(), StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("invite")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> invitePlayer(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("accept")
                        .executes(context -> acceptInvite(context.getSource())))
                .then(Commands.literal("reject")
                        .executes(context -> rejectInvite(context.getSource())))
                .then(Commands.literal("kick")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> kickPlayer(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("disband")
                        .executes(context -> disbandParty(context.getSource())))
                .then(Commands.literal("leave")
                        .executes(context -> leaveParty(context.getSource())))
                .then(Commands.literal("admin")
                        .requires(CommandAccess::isAdmin)
                        .then(Commands.literal("remove")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> adminRemovePlayer(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                        .then(Commands.literal("disband")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(context -> adminDisbandParty(context.getSource(), StringArgumentType.getString(context, "name"))))))
        );
    }

    private static int createParty(CommandSourceStack source, String rawName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // word() already stops at whitespace; this pattern further allows only letters, digits,
        // underscore and hyphen, 3 to 16 characters long. For example, "ab" fails on length,
        // "red.team" fails on the dot, and "red_team" passes. The name is checked before any
        // membership lookup, so a bad name throws even for a player already in a party.
        if (!rawName.matches("[A-Za-z0-9_-]{3,16}")) {
            throw INVALID_NAME.create();
        }

        // The checks run in this order: already in a party, then no faction, then a duplicate
        // name. Each returns 0 with its own failure key before anything is stored.
        if (data.getParty(player.getUUID()).isPresent()) {
            source.sendFailure(Component.translatable("factionwar.party.error.already_in_party"));
            return 0;
        }

        if (data.getFaction(player.getUUID()).isEmpty()) {
            source.sendFailure(Component.translatable("factionwar.party.error.faction_required"));
            return 0;
        }

        PartyId partyId = new PartyId(rawName);
        // Refuses a PartyId that already exists, so a party created through this command never
        // shares a name with one that is already stored.
        if (data.partyExists(partyId)) {
            source.sendFailure(Component.translatable("factionwar.party.error.duplicate_name"));
            return 0;
        }

        data.createParty(player.getUUID(), partyId);
        source.sendSuccess(() -> Component.translatable("factionwar.party.created", rawName), false);
        return 1;
    }

    private static int leaveParty(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // The party name is captured before leaveParty runs, so the success message can still name
        // the party the player just left.
        PartyId partyId = data.getParty(player.getUUID()).orElse(null);
        if (partyId == null) {
            source.sendFailure(Component.translatable("factionwar.party.error.not_in_party"));
            return 0;
        }

        data.leaveParty(player.getUUID());
        source.sendSuccess(() -> Component.translatable("factionwar.party.left", partyId.name()), false);
        return 1;
    }

    private static int invitePlayer(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        try {
            // The inviter's UUID comes first and the target's second. Any refusal arrives as an
            // IllegalStateException, and the target is told nothing.
            data.inviteToParty(player.getUUID(), target.getUUID());
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.translatable(mapExceptionToTranslationKey(exception)));
            return 0;
        }
        source.sendSuccess(
                () -> Component.translatable("factionwar.party.invited", target.getGameProfile().getName()),
                false
        );
        // The target is told only after a successful invite. The party name is looked up again
        // from the inviter and falls back to an empty string if the inviter has no party.
        target.sendSystemMessage(Component.translatable(
                "factionwar.party.invited.member",
                player.getGameProfile().getName(),
                data.getParty(player.getUUID()).map(PartyId::name).orElse("")
        ));
        return 1;
    }

    private static int acceptInvite(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // Reading the pending invite first serves two purposes: a player with no invite gets
        // no_invite without calling acceptPartyInvite, and the party name is kept for the message
        // after joining.
        PartyId partyId = data.getPendingPartyInvite(player.getUUID()).orElse(null);
        if (partyId == null) {
            source.sendFailure(Component.translatable("factionwar.party.gui.status.no_invite"));
            return 0;
        }
        try {
            data.acceptPartyInvite(player.getUUID());
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.translatable(mapExceptionToTranslationKey(exception)));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("factionwar.party.joined", partyId.name()), false);
        return 1;
    }

    private static int rejectInvite(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // Same pre-check as accept; the name is kept for the rejection message.
        PartyId partyId = data.getPendingPartyInvite(player.getUUID()).orElse(null);
        if (partyId == null) {
            source.sendFailure(Component.translatable("factionwar.party.gui.status.no_invite"));
            return 0;
        }
        try {
            data.rejectPartyInvite(player.getUUID());
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.translatable(mapExceptionToTranslationKey(exception)));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("factionwar.party.invite.rejected", partyId.name()), false);
        return 1;
    }

    private static int kickPlayer(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        try {
            // The caller's UUID comes first and the target's second. Refusals come back as
            // IllegalStateException; the mapping below lists owner-only, same-party and self-kick
            // cases among them.
            data.kickPartyMember(player.getUUID(), target.getUUID());
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.translatable(mapExceptionToTranslationKey(exception)));
            return 0;
        }
        source.sendSuccess(
                () -> Component.translatable("factionwar.party.kicked", target.getGameProfile().getName()),
                false
        );
        // The kicked player is told only after the kick succeeds and after the caller's feedback.
        target.sendSystemMessage(Component.translatable("factionwar.party.kicked.member"));
        return 1;
    }

    private static int disbandParty(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // The name is captured before disbandParty runs, so the success message can still name the
        // party afterwards.
        PartyId partyId = data.getParty(player.getUUID()).orElse(null);
        if (partyId == null) {
            source.sendFailure(Component.translatable("factionwar.party.error.not_in_party"));
            return 0;
        }
        try {
            data.disbandParty(player.getUUID());
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.translatable(mapExceptionToTranslationKey(exception)));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("factionwar.party.disbanded", partyId.name()), false);
        return 1;
    }

    private static String mapExceptionToTranslationKey(IllegalStateException exception) {
        // A null message becomes an empty string, which falls to the default key, party_not_found.
        String message = exception.getMessage() == null ? "" : exception.getMessage();
        // Matches the exact message text, so any wording that is not listed falls to
        // party_not_found. For example, "Party is full" maps to party_full.
        return switch (message) {
            case "Player is not in a party" -> "factionwar.party.error.not_in_party";
            case "Player faction is required" -> "factionwar.party.error.faction_required";
            case "No pending party invite" -> "factionwar.party.gui.status.no_invite";
            case "Player is not the party owner" -> "factionwar.party.gui.error.owner_only";
            case "Target already belongs to a party" -> "factionwar.party.gui.error.target_in_party";
            case "Players are not in the same faction" -> "factionwar.party.gui.error.other_faction";
            case "Players are not in the same party" -> "factionwar.party.gui.error.not_same_party";
            case "Party is full" -> "factionwar.party.gui.error.party_full";
            case "Owner cannot kick themselves" -> "factionwar.party.gui.error.cannot_kick_self";
            case "Cannot invite yourself" -> "factionwar.party.gui.error.cannot_invite_self";
            default -> "factionwar.party.gui.error.party_not_found";
        };
    }

    private static int adminRemovePlayer(CommandSourceStack source, ServerPlayer target) {
        // Takes the server from the target rather than from the source, so this works from the
        // console too.
        FactionWarSavedData data = FactionWarSavedData.get(target.server);
        PartyId partyId = data.getParty(target.getUUID()).orElse(null);
        if (partyId == null) {
            source.sendFailure(Component.literal(target.getGameProfile().getName() + " is not in a party."));
            return 0;
        }

        // Calls the same leaveParty a member uses to leave on their own, here with the target's
        // UUID.
        data.leaveParty(target.getUUID());
        // Only player-issued removals are audited.
        if (source.getEntity() instanceof ServerPlayer player) {
            CommandAuditLogger.info(player, "party.admin.remove", target.getGameProfile().getName() + " / " + partyId.name());
        }
        source.sendSuccess(() -> Component.literal("Removed " + target.getGameProfile().getName() + " from party " + partyId.name() + "."), true);
        return 1;
    }

    private static int adminDisbandParty(CommandSourceStack source, String partyName) {
        // getPlayer returns null for a non-player source rather than throwing, so the console gets
        // this literal failure and 0.
        ServerPlayer actor = source.getPlayer();
        if (actor == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        FactionWarSavedData data = FactionWarSavedData.get(actor.server);
        // The raw name is wrapped in a PartyId without createParty's pattern check; a name
        // matching no stored party simply yields "Unknown party".
        PartyId partyId = new PartyId(partyName);
        FactionWarSavedData.StoredParty party = data.getStoredParty(partyId).orElse(null);
        if (party == null) {
            source.sendFailure(Component.literal("Unknown party: " + partyName));
            return 0;
        }

        // Members are stored as UUID strings and parsed back here. Each one is removed through
        // leaveParty, one at a time.
        for (String memberId : party.members()) {
            data.leaveParty(UUID.fromString(memberId));
        }

        // Unconditional, because the actor was required to be non-null above.
        CommandAuditLogger.info(actor, "party.admin.disband", partyName);
        source.sendSuccess(() -> Component.literal("Disbanded party " + partyName + "."), true);
        return 1;
    }
}
