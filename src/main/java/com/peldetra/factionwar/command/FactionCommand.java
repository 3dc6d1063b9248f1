/*
 * Registers the /faction command tree and sends each leaf to a handler that changes a player's
 * faction or a faction's spawn point for the server. Joining, setting and clearing a faction go
 * through FactionSelectionPayloadHandler. The leave and spawn handlers read or write
 * FactionWarSavedData directly. Each handler returns 1 when it succeeds and 0 after reporting a
 * failure. The admin handlers record their action through CommandAuditLogger whenever the source
 * is a player.
 */
package com.peldetra.factionwar.command;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.network.FactionSelectionPayloadHandler;
import com.peldetra.factionwar.world.Faction;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class FactionCommand {
    /**
     * Holds only static handlers, so no instance is ever created.
     */
    private FactionCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Every node needs CommandAccess.isUser, and the admin branch also needs isAdmin, so a
        // source that passes only the first check can neither see nor run anything under admin.
        // The literals a and b map straight to Faction.A and Faction.B in each of the four places
        // that list them: join, admin set, spawn set and spawn clear.
        dispatcher.register(Commands.literal("faction")
                .requires(CommandAccess::isUser)
                .then(Commands.literal("join")
                        .then(Commands.literal("a")
                                .executes(context -> joinFaction(context.getSource(), Faction.A)))
                        .then(Commands.literal("b")
                                .executes(context -> joinFaction(context.getSource(), Faction.B))))
                .then(Commands.literal("leave")
                        .executes(context -> leaveFaction(context.getSource())))
                .then(Commands.literal("admin")
                        .requires(CommandAccess::isAdmin)
                        .then(Commands.literal("set")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.literal("a")
                                                .executes(context -> adminSetFaction(context.getSource(), EntityArgument.getPlayer(context, "player"), Faction.A)))
                                        .then(Commands.literal("b")
                                                .executes(context -> adminSetFaction(context.getSource(), EntityArgument.getPlayer(context, "player"), Faction.B)))))
                        .then(Commands.literal("clear")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> adminClearFaction(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                        .then(Commands.literal("spawn")
                                .then(Commands.literal("set")
                                        .then(Commands.literal("a")
                                                .executes(context -> adminSetFactionSpawn(context.getSource(), Faction.A)))
                                        .then(Commands.literal("b")
                                                .executes(context -> adminSetFactionSpawn(context.getSource(), Faction.B))))
                                .then(Commands.literal("clear")
                                        .then(Commands.literal("a")
                                                .executes(context -> adminClearFactionSpawn(context.getSource(), Faction.A)))
                                        .then(Commands.literal("b")
                                                .executes(context -> adminClearFactionSpawn(context.getSource(), Faction.B))))))
        );
    }

    private static int joinFaction(CommandSourceStack source, Faction faction) throws CommandSyntaxException {
        // Although join sits outside the admin branch, only sources that pass
        // CommandAccess.isAdmin get past this check. Any other source gets the
        // manual-change-disabled failure and result 0 before any player lookup.
        if (!CommandAccess.isAdmin(source)) {
            source.sendFailure(Component.translatable("factionwar.faction.error.manual_change_disabled"));
            return 0;
        }

        // For a non-player source such as the console, getPlayerOrException throws a
        // CommandSyntaxException, so the command fails here and never reaches assignFaction.
        ServerPlayer player = source.getPlayerOrException();
        // Passes the same status key and true flag as adminSetFaction, so a self-join and an admin
        // set go through identical assignment.
        FactionSelectionPayloadHandler.assignFaction(player, faction, "factionwar.faction.select.status.selected", true);
        source.sendSuccess(() -> Component.translatable("factionwar.faction.joined", faction.getDisplayName()), false);
        return 1;
    }

    private static int leaveFaction(CommandSourceStack source) throws CommandSyntaxException {
        if (!CommandAccess.isAdmin(source)) {
            source.sendFailure(Component.translatable("factionwar.faction.error.manual_change_disabled"));
            return 0;
        }

        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // Checked before clearing, so a player with no faction gets not_in_faction and 0 instead
        // of a success message.
        if (data.getFaction(player.getUUID()).isEmpty()) {
            source.sendFailure(Component.translatable("factionwar.faction.error.not_in_faction"));
            return 0;
        }

        // Uses the same admin_cleared status key as adminClearFaction, so a self-leave and an
        // admin clear look alike to the player.
        FactionSelectionPayloadHandler.clearFaction(player, "factionwar.faction.status.admin_cleared");
        source.sendSuccess(() -> Component.translatable("factionwar.faction.left"), false);
        return 1;
    }

    private static int adminSetFaction(CommandSourceStack source, ServerPlayer target, Faction faction) {
        // The target comes from EntityArgument.player(), so it is a single online player. The
        // assignment takes effect before the target and the caller are told about it.
        FactionSelectionPayloadHandler.assignFaction(target, faction, "factionwar.faction.select.status.selected", true);
        target.sendSystemMessage(Component.translatable("factionwar.faction.admin.set.target", faction.getDisplayName()));
        // The audit entry is written only when a player issued the command; a change made from the
        // console is reported only through sendSuccess.
        if (source.getEntity() instanceof ServerPlayer player) {
            CommandAuditLogger.info(player, "faction.admin.set", target.getGameProfile().getName() + " / " + faction.name());
        }
        // Literal English built from the enum name. For a target named X and Faction.B it reads
        // "Set X to faction B." The true flag also broadcasts the feedback to other operators.
        source.sendSuccess(() -> Component.literal("Set " + target.getGameProfile().getName() + " to faction " + faction.name() + "."), true);
        return 1;
    }

    private static int adminClearFaction(CommandSourceStack source, ServerPlayer target) {
        FactionSelectionPayloadHandler.clearFaction(target, "factionwar.faction.status.admin_cleared");
        target.sendSystemMessage(Component.translatable("factionwar.faction.admin.cleared.target"));
        // As in adminSetFaction, only player-issued clears are audited.
        if (source.getEntity() instanceof ServerPlayer player) {
            CommandAuditLogger.info(player, "faction.admin.clear", target.getGameProfile().getName());
        }
        source.sendSuccess(() -> Component.literal("Cleared faction for " + target.getGameProfile().getName() + "."), true);
        return 1;
    }

    private static int adminSetFactionSpawn(CommandSourceStack source, Faction faction) throws CommandSyntaxException {
        // The spawn is the caller's current block position, so this needs a player source; from
        // the console getPlayerOrException throws. Because a player is always present past this
        // line, the audit call that follows is unconditional.
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData.get(player.server).setFactionSpawn(faction, player.blockPosition());
        CommandAuditLogger.info(player, "faction.admin.spawn.set", faction.name() + " / " + player.blockPosition().toShortString());
        // The coordinates are passed as three separate x, y and z arguments to the translation,
        // not as the short string used in the audit entry.
        source.sendSuccess(() -> Component.translatable(
                "factionwar.faction.admin.spawn.set",
                faction.getDisplayName(),
                player.blockPosition().getX(),
                player.blockPosition().getY(),
                player.blockPosition().getZ()
        ), true);
        return 1;
    }

    private static int adminClearFactionSpawn(CommandSourceStack source, Faction faction) {
        // Looks up the server from the source rather than from a player, so unlike the spawn set
        // handler this also works from the console.
        FactionWarSavedData.get(source.getServer()).clearFactionSpawn(faction);
        if (source.getEntity() instanceof ServerPlayer player) {
            CommandAuditLogger.info(player, "faction.admin.spawn.clear", faction.name());
        }
        source.sendSuccess(() -> Component.translatable("factionwar.faction.admin.spawn.cleared", faction.getDisplayName()), true);
        return 1;
    }
}
