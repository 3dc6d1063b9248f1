/*
 * Implements an operator-gated "guild" command tree for creating guilds, leaving them, and letting
 * admins remove a player or disband a guild. Each handler loads FactionWarSavedData from the
 * server and validates before it changes anything. After a successful change it pushes the roster
 * to clients through FactionRosterSyncEvents.broadcastRoster, writes a CommandAuditLogger entry
 * and sends chat feedback. Handlers return 1 on success and 0 when they report a failure. The
 * invalid-name check throws a CommandSyntaxException instead of returning 0.
 */
package com.peldetra.factionwar.command;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.event.FactionRosterSyncEvents;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TeamId;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Locale;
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
public final class TeamCommand {

    /**
     * Shared and reusable because the message never varies; create() builds a fresh exception on
     * each throw.
     */
    private static final SimpleCommandExceptionType INVALID_NAME = new SimpleCommandExceptionType(
            Component.translatable("factionwar.team.error.invalid_name"));

    private TeamCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The tree builder takes its root name as a parameter, but only "guild" is registered
        // here.
        dispatcher.register(buildTeamCommand("guild"));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildTeamCommand(String root) {
        // The root requires CommandAccess::isAdmin, so every subcommand, including create and
        // leave, is gated by it; the admin branch repeats the same check.
        return Commands.literal(root)
                .requires(CommandAccess::isAdmin)
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> createTeam(context.getSource(), StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("leave")
                        .executes(context -> leaveTeam(context.getSource())))
                .then(Commands.literal("admin")
                        .requires(CommandAccess::isAdmin)
                        .then(Commands.literal("remove")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> adminRemovePlayer(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                        .then(Commands.literal("disband")
                                .then(Commands.argument("faction", StringArgumentType.word())
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .executes(context -> adminDisbandTeam(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "faction"),
                                                        StringArgumentType.getString(context, "name")))))));
    }

    private static int createTeam(CommandSourceStack source, String rawName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);

        // Guild names: 3 to 16 letters, digits, underscores or hyphens
        if (!rawName.matches("[A-Za-z0-9_-]{3,16}")) {
            CommandAuditLogger.warn(player, "guild.create", rawName + " / invalid_name");
            throw INVALID_NAME.create();
        }
        // The checks run in a fixed order: name format, existing membership, faction, then
        // duplicate name. The first one that fails decides the error the player sees.
        if (data.getTeam(player.getUUID()).isPresent()) {
            CommandAuditLogger.warn(player, "guild.create", rawName + " / already_in_team");
            source.sendFailure(Component.translatable("factionwar.team.error.already_in_team"));
            return 0;
        }

        // A player without a faction cannot create a guild; the thrown exception ends the command
        // like INVALID_NAME does.
        Faction faction = data.getFaction(player.getUUID())
                .orElseThrow(() -> new SimpleCommandExceptionType(Component.translatable("factionwar.team.error.faction_required")).create());
        // Guild identity pairs the faction with the raw name, so the duplicate check below is
        // against that pair and keeps the typed capitalisation.
        TeamId teamId = new TeamId(faction, rawName);
        if (data.teamExists(teamId)) {
            CommandAuditLogger.warn(player, "guild.create", rawName + " / duplicate_name");
            source.sendFailure(Component.translatable("factionwar.team.error.duplicate_name"));
            return 0;
        }

        data.createTeam(player.getUUID(), teamId);
        // The roster broadcast follows the saved-data change so clients receive the updated
        // membership.
        FactionRosterSyncEvents.broadcastRoster(player.server);
        CommandAuditLogger.info(player, "guild.create", faction.name() + " / " + rawName);
        source.sendSuccess(() -> Component.translatable("factionwar.team.created", faction.getDisplayName(), rawName), false);
        return 1;
    }

    private static int leaveTeam(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // The team is read before leaveTeam so its name is still available for the log and the
        // success message afterwards.
        TeamId previousTeam = data.getTeam(player.getUUID()).orElse(null);
        if (previousTeam == null) {
            CommandAuditLogger.warn(player, "guild.leave", "not_in_team");
            source.sendFailure(Component.translatable("factionwar.team.error.not_in_team"));
            return 0;
        }

        data.leaveTeam(player.getUUID());
        FactionRosterSyncEvents.broadcastRoster(player.server);
        CommandAuditLogger.info(player, "guild.leave", previousTeam.name());
        source.sendSuccess(() -> Component.translatable("factionwar.team.left", previousTeam.name()), false);
        return 1;
    }

    private static int adminRemovePlayer(CommandSourceStack source, ServerPlayer target) {
        FactionWarSavedData data = FactionWarSavedData.get(target.server);
        TeamId previousTeam = data.getTeam(target.getUUID()).orElse(null);
        if (previousTeam == null) {
            source.sendFailure(Component.literal(target.getGameProfile().getName() + " is not in a guild."));
            return 0;
        }

        data.leaveTeam(target.getUUID());
        FactionRosterSyncEvents.broadcastRoster(target.server);
        // An audit entry is written only when the command comes from a player entity, so runs from
        // the console or a command block are not logged.
        if (source.getEntity() instanceof ServerPlayer actor) {
            CommandAuditLogger.info(actor, "guild.admin.remove", target.getGameProfile().getName() + " / " + previousTeam.name());
        }
        // Passing true also relays the feedback to other operators, unlike the player-facing
        // create and leave messages.
        source.sendSuccess(() -> Component.literal("Removed " + target.getGameProfile().getName() + " from guild " + previousTeam.name() + "."), true);
        return 1;
    }

    private static int adminDisbandTeam(CommandSourceStack source, String factionName, String teamName) {
        Faction faction = parseFaction(factionName);
        if (faction == null) {
            source.sendFailure(Component.literal("Unknown faction: " + factionName));
            return 0;
        }

        // Saved data is reached through the invoking player's server, so any non-player source
        // stops here with a failure message.
        ServerPlayer actor = source.getPlayer();
        FactionWarSavedData data = actor != null ? FactionWarSavedData.get(actor.server) : null;
        if (data == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        TeamId teamId = new TeamId(faction, teamName);
        FactionWarSavedData.StoredTeam storedTeam = data.getStoredTeam(teamId).orElse(null);
        if (storedTeam == null) {
            source.sendFailure(Component.literal("Unknown guild: " + faction.name() + " / " + teamName));
            return 0;
        }

        // Member IDs are stored as strings and parsed back to UUIDs. The guild is disbanded only
        // by running leaveTeam for each member; no other removal call is made here.
        for (String memberId : storedTeam.members()) {
            data.leaveTeam(UUID.fromString(memberId));
        }
        // One broadcast after the whole loop instead of one per removed member.
        FactionRosterSyncEvents.broadcastRoster(actor.server);
        CommandAuditLogger.info(actor, "guild.admin.disband", faction.name() + " / " + teamName);
        source.sendSuccess(() -> Component.literal("Disbanded guild " + faction.name() + " / " + teamName + "."), true);
        return 1;
    }

    /**
     * Trims and upper-cases with Locale.ROOT before the enum lookup, so " red " becomes "RED".
     * Names that match no constant, and null, return null instead of throwing.
     */
    private static Faction parseFaction(String raw) {
        if (raw == null) {
            return null;
        }
        try {
            return Faction.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
