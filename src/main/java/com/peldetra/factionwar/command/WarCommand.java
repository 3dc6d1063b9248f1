/*
 * Builds the /war command tree in Brigadier when commands are registered, and sends each
 * subcommand to a static handler that returns 1 on success and 0 after reporting a failure.
 * Players can declare a war and look up the war on the territory under their current chunk. An
 * admin branch cancels scheduled wars, runs a territory upkeep pass, sets the global or
 * per-territory claim cost, transfers a territory, and schedules a war one minute out. Most
 * handlers first turn the player's chunk into a claimable TerritoryId through TerritoryMap, then
 * read or change the per-server FactionWarSavedData. Several handlers also write an audit entry
 * through CommandAuditLogger.
 */
package com.peldetra.factionwar.command;

import com.peldetra.factionwar.config.WarRuleJsonConfig;
import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.network.TerritoryPayloadHandler;
import com.peldetra.factionwar.war.WarResult;
import com.peldetra.factionwar.war.WarService;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;
import com.peldetra.factionwar.world.TerritoryType;
import com.peldetra.factionwar.world.TerritoryWar;
import com.peldetra.factionwar.world.TerritoryWarPhase;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The bus subscriber annotation lets the static onRegisterCommands handler be found and registered
 * without any manual hookup.
 */
@EventBusSubscriber
public final class WarCommand {
    /**
     * Only static handlers live here, so the constructor is private to keep the class from being
     * instantiated.
     */
    private WarCommand() {
    }

    /**
     * Called once per command registration event to attach the whole /war tree to the server
     * dispatcher.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The isUser check on the root applies to every child node, and the admin node adds
        // isAdmin on top, so admin subcommands need both checks. integer(0) makes Brigadier reject
        // negative amounts before a handler runs. word() arguments take a single token with no
        // spaces, and faction names are matched case-insensitively later in parseFaction.
        dispatcher.register(
                Commands.literal("war")
                        .requires(CommandAccess::isUser)
                        .then(Commands.literal("declare")
                                .executes(context -> declareWar(context.getSource())))
                        .then(Commands.literal("info")
                                .executes(context -> showWarInfo(context.getSource())))
                        .then(Commands.literal("admin")
                                .requires(CommandAccess::isAdmin)
                                .then(Commands.literal("cancel")
                                        .executes(context -> adminCancelWar(context.getSource())))
                                .then(Commands.literal("collect_upkeep")
                                        .executes(context -> adminCollectUpkeep(context.getSource())))
                                .then(Commands.literal("set_claim_cost")
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                                .executes(context -> adminSetClaimCost(
                                                        context.getSource(),
                                                        IntegerArgumentType.getInteger(context, "amount")
                                                ))))
                                .then(Commands.literal("set_territory_claim_cost")
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                                .executes(context -> adminSetTerritoryClaimCost(
                                                        context.getSource(),
                                                        IntegerArgumentType.getInteger(context, "amount")
                                                ))))
                                .then(Commands.literal("clear_territory_claim_cost")
                                        .executes(context -> adminClearTerritoryClaimCost(context.getSource())))
                                .then(Commands.literal("transfer")
                                        .then(Commands.argument("faction", StringArgumentType.word())
                                                .then(Commands.argument("team", StringArgumentType.word())
                                                        .executes(context -> adminTransferTerritory(
                                                                context.getSource(),
                                                                StringArgumentType.getString(context, "faction"),
                                                                StringArgumentType.getString(context, "team")
                                                        )))))
                                .then(Commands.literal("declare_in_1m")
                                        .then(Commands.argument("attackerFaction", StringArgumentType.word())
                                                .then(Commands.argument("attackerTeam", StringArgumentType.word())
                                                        .executes(context -> adminDeclareWarInOneMinute(
                                                                context.getSource(),
                                                                StringArgumentType.getString(context, "attackerFaction"),
                                                                StringArgumentType.getString(context, "attackerTeam")
                                                        )))))
                        )
        );
    }

    /**
     * getPlayerOrException throws CommandSyntaxException when there is no player source, such as
     * the console, and Brigadier turns that into an error message.
     */
    private static int declareWar(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        WarResult result;
        try {
            // An IllegalStateException thrown by WarService becomes a failed WarResult. Its
            // message goes through TerritoryPayloadHandler.mapWarPreviewError, so the command
            // shows the same translation key used for the war preview.
            result = WarService.declareWar(player, data);
        } catch (IllegalStateException exception) {
            result = new WarResult(false, Component.translatable(TerritoryPayloadHandler.mapWarPreviewError(exception.getMessage())));
        }

        if (!result.success()) {
            // getString flattens the translatable message so the audit log records readable text.
            CommandAuditLogger.warn(player, "war.declare", result.message().getString());
            source.sendFailure(result.message());
            return 0;
        }

        CommandAuditLogger.info(player, "war.declare", "success");
        // The true flag makes the success message also go to other operators as well as the
        // caller.
        source.sendSuccess(result::message, true);
        return 1;
    }

    /**
     * Both "no war" cases are reported as success with return value 1. This command fails only
     * when no player runs it or when a claimable territory has no id.
     */
    private static int showWarInfo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);

        if (territoryInfo.territoryType() != TerritoryType.CLAIMABLE) {
            source.sendSuccess(() -> Component.translatable("factionwar.war.info.none"), false);
            return 1;
        }

        // A claimable territory is expected to carry an id. If one does not, orElseThrow raises
        // NoSuchElementException and the command errors.
        TerritoryId territoryId = territoryInfo.territoryId().orElseThrow();
        TerritoryWar war = FactionWarSavedData.get(player.server).getTerritoryWar(territoryId).orElse(null);
        if (war == null) {
            source.sendSuccess(() -> Component.translatable("factionwar.war.info.none"), false);
            return 1;
        }

        // The arguments are passed in the order the translation expects: territory id, then
        // attacker faction display name and team name, then defender faction display name and team
        // name.
        source.sendSuccess(
                () -> Component.translatable(
                        "factionwar.war.info.active",
                        territoryId.asString(),
                        war.attackingTeam().faction().getDisplayName(),
                        war.attackingTeam().name(),
                        war.defendingTeam().faction().getDisplayName(),
                        war.defendingTeam().name()
                ),
                false
        );
        return 1;
    }

    /**
     * Only a war still in the SCHEDULED phase can be cancelled. A missing territory, a missing war
     * and any other phase each end with their own failure key.
     */
    private static int adminCancelWar(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TerritoryId territoryId = getCurrentClaimableTerritory(player);
        if (territoryId == null) {
            source.sendFailure(Component.translatable("factionwar.war.cancel.error.not_claimable"));
            return 0;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        TerritoryWar war = data.getTerritoryWar(territoryId).orElse(null);
        if (war == null) {
            source.sendFailure(Component.translatable("factionwar.war.cancel.error.none"));
            return 0;
        }

        if (war.phase() != TerritoryWarPhase.SCHEDULED) {
            source.sendFailure(Component.translatable("factionwar.war.cancel.error.already_started"));
            return 0;
        }

        // Clearing the war removes it from saved data. The message is built beforehand, so the
        // success lambda only captures values that are already fixed.
        data.clearWar(territoryId);
        Component message = Component.translatable("factionwar.war.cancelled", territoryId.asString());
        CommandAuditLogger.info(player, "war.admin.cancel", territoryId.asString());
        source.sendSuccess(() -> message, true);
        return 1;
    }

    /**
     * Moves the current territory to a named team. It checks in this order: the player is in a
     * claimable territory, the faction is known, and the team is stored.
     */
    private static int adminTransferTerritory(CommandSourceStack source, String factionName, String teamName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TerritoryId territoryId = getCurrentClaimableTerritory(player);
        if (territoryId == null) {
            source.sendFailure(Component.literal("Stand in a claimable territory first."));
            return 0;
        }

        Faction faction = parseFaction(factionName);
        if (faction == null) {
            source.sendFailure(Component.literal("Unknown faction: " + factionName));
            return 0;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // The lookup key is built from the parsed faction and the raw team name, but the TeamId
        // passed on comes from the stored record, not from that key.
        TeamId targetTeamId = data.getStoredTeam(new TeamId(faction, teamName)).map(FactionWarSavedData.StoredTeam::teamId).orElse(null);
        if (targetTeamId == null) {
            source.sendFailure(Component.literal("Unknown team: " + faction.name() + " / " + teamName));
            return 0;
        }

        // resolveWarVictory does the ownership change here, and this handler does not first check
        // whether a war exists on the territory.
        data.resolveWarVictory(territoryId, targetTeamId);
        source.sendSuccess(() -> Component.literal("Transferred " + territoryId.asString() + " to " + faction.name() + " / " + targetTeamId.name()), true);
        return 1;
    }

    /**
     * Makes one upkeep pass over all claims. Each claim is charged its own upkeep cost, and claims
     * whose team cannot pay are handed to the saved data's failure handling.
     */
    private static int adminCollectUpkeep(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);

        int chargedTerritories = 0;
        int neutralizedTerritories = 0;
        int awardedToAttackers = 0;
        int totalCollected = 0;

        for (TerritoryClaim claim : data.getAllTerritoryClaims()) {
            int upkeepCost = data.getTerritoryUpkeepCost(claim.territoryId());
            // A paid claim adds to the charged count and the total, then skips the failure branch.
            // For example, claims costing 100, 200 and 50 where only the 200 claim fails and is
            // neutralized give charged=2, total=150, neutralized=1.
            if (data.payTeamTerritoryUpkeep(claim.owningTeam(), claim.territoryId(), upkeepCost)) {
                chargedTerritories++;
                totalCollected += upkeepCost;
                continue;
            }

            FactionWarSavedData.UpkeepFailureResult result = data.resolveTerritoryUpkeepFailure(claim.territoryId());
            // Only NEUTRALIZED and AWARDED_TO_ATTACKER are counted, so any other failure result
            // leaves all counters unchanged.
            if (result == FactionWarSavedData.UpkeepFailureResult.NEUTRALIZED) {
                neutralizedTerritories++;
            } else if (result == FactionWarSavedData.UpkeepFailureResult.AWARDED_TO_ATTACKER) {
                awardedToAttackers++;
            }
        }

        // The lambda passed to sendSuccess can only capture effectively final locals, so the loop
        // counters are copied first.
        int finalChargedTerritories = chargedTerritories;
        int finalNeutralizedTerritories = neutralizedTerritories;
        int finalAwardedToAttackers = awardedToAttackers;
        int finalTotalCollected = totalCollected;
        CommandAuditLogger.info(
                player,
                "war.admin.collect_upkeep",
                "charged=" + chargedTerritories
                        + ", neutralized=" + neutralizedTerritories
                        + ", awarded=" + awardedToAttackers
                        + ", total=" + totalCollected
        );
        source.sendSuccess(
                () -> Component.literal(
                        "Collected territory upkeep. Charged: " + finalChargedTerritories
                                + ", neutralized: " + finalNeutralizedTerritories
                                + ", awarded to attackers: " + finalAwardedToAttackers
                                + ", total: " + finalTotalCollected + " won."
                ),
                true
        );
        return 1;
    }

    /**
     * Rules is rebuilt with every field passed through unchanged except territoryClaimCost, which
     * becomes the new amount. Adding a field to Rules means updating this constructor call as
     * well.
     */
    private static int adminSetClaimCost(CommandSourceStack source, int amount) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        WarRuleJsonConfig.Rules updated = WarRuleJsonConfig.update(
                player.server,
                rules -> new WarRuleJsonConfig.Rules(
                        rules.battleDurationMinutes(),
                        rules.attackerCaptureSeconds(),
                        amount,
                        rules.attackerPlaceableBlocksPerLife(),
                        rules.attackerBreakBlocksPerLife(),
                        rules.attackerBreakLimitExemptBlocks()
                )
        );

        // The log and the reply both read the value from the Rules returned by update, not from
        // the raw argument.
        CommandAuditLogger.info(player, "war.admin.set_claim_cost", String.valueOf(updated.territoryClaimCost()));
        source.sendSuccess(
                () -> Component.literal("Neutral territory claim cost set to " + updated.territoryClaimCost() + " won."),
                true
        );
        return 1;
    }

    /**
     * Sets a claim cost override for the current territory only. The territory need not be
     * claimed, only claimable.
     */
    private static int adminSetTerritoryClaimCost(CommandSourceStack source, int amount) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TerritoryId territoryId = getCurrentClaimableTerritory(player);
        if (territoryId == null) {
            source.sendFailure(Component.literal("Stand in a claimable territory first."));
            return 0;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // The display name is looked up after the override is stored, and it is used only in the
        // reply text.
        data.setTerritoryClaimCostOverride(territoryId, amount);
        String territoryName = data.getTerritoryDisplayName(territoryId);
        CommandAuditLogger.info(player, "war.admin.set_territory_claim_cost", territoryId.asString() + "=" + amount);
        source.sendSuccess(
                () -> Component.literal("Territory claim cost for " + territoryName + " (" + territoryId.asString() + ") set to " + amount + " won."),
                true
        );
        return 1;
    }

    /**
     * Removes the per-territory override so the territory falls back to the global cost again.
     */
    private static int adminClearTerritoryClaimCost(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TerritoryId territoryId = getCurrentClaimableTerritory(player);
        if (territoryId == null) {
            source.sendFailure(Component.literal("Stand in a claimable territory first."));
            return 0;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        data.clearTerritoryClaimCostOverride(territoryId);
        // The global default is read after the override is cleared, so the reply shows the cost
        // the territory now uses.
        int defaultClaimCost = WarRuleJsonConfig.get(player.server).territoryClaimCost();
        String territoryName = data.getTerritoryDisplayName(territoryId);
        CommandAuditLogger.info(player, "war.admin.clear_territory_claim_cost", territoryId.asString());
        source.sendSuccess(
                () -> Component.literal("Territory claim cost for " + territoryName + " (" + territoryId.asString() + ") reset to default " + defaultClaimCost + " won."),
                true
        );
        return 1;
    }

    /**
     * Schedules a war on the current territory to start 60 seconds from now, with the named team
     * attacking and the claim's owning team defending.
     */
    private static int adminDeclareWarInOneMinute(CommandSourceStack source, String factionName, String teamName) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TerritoryId territoryId = getCurrentClaimableTerritory(player);
        if (territoryId == null) {
            source.sendFailure(Component.literal("Stand in a claimable territory first."));
            return 0;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // An unclaimed territory has no defender, so the command refuses before looking at the war
        // or the attacker.
        TerritoryClaim claim = data.getTerritoryClaim(territoryId).orElse(null);
        if (claim == null) {
            source.sendFailure(Component.literal("This territory is not claimed."));
            return 0;
        }

        // This fails for any existing war, whether it is scheduled or already running, so one
        // territory never has two wars.
        if (data.getTerritoryWar(territoryId).isPresent()) {
            source.sendFailure(Component.literal("This territory already has an active or scheduled war."));
            return 0;
        }

        Faction attackerFaction = parseFaction(factionName);
        if (attackerFaction == null) {
            source.sendFailure(Component.literal("Unknown faction: " + factionName));
            return 0;
        }

        TeamId attackerTeamId = data.getStoredTeam(new TeamId(attackerFaction, teamName)).map(FactionWarSavedData.StoredTeam::teamId).orElse(null);
        if (attackerTeamId == null) {
            source.sendFailure(Component.literal("Unknown team: " + attackerFaction.name() + " / " + teamName));
            return 0;
        }

        // Faction values are enum constants, so == compares identity. An attacker from the owner's
        // own faction is refused.
        if (claim.owningFaction() == attackerFaction) {
            source.sendFailure(Component.literal("Attacker faction must be different from current owner faction."));
            return 0;
        }

        // The start time is the current epoch time plus 60,000 ms.
        long now = System.currentTimeMillis();
        long battleStartMillis = now + 60_000L;
        // The defense hour is the hour of the start time in the server's default time zone. For
        // example, a local time of 14:59:30 gives a start of 15:00:30 and a defense hour of 15.
        int defenseHour = ZonedDateTime.ofInstant(
                        Instant.ofEpochMilli(battleStartMillis),
                        ZoneId.systemDefault()
                )
                .getHour();
        // The war is recorded with the declaration time, the start time, the derived defense hour
        // and a final argument of 0.
        data.declareWar(territoryId, attackerTeamId, claim.owningTeam(), now, battleStartMillis, defenseHour, 0);
        source.sendSuccess(
                () -> Component.literal(
                        "Declared admin war on " + territoryId.asString() + ". Attacker: " + attackerFaction.name() + " / " + attackerTeamId.name()
                                + ", defender: " + claim.owningFaction().name() + " / " + claim.owningTeam().name()
                                + ", starts in 60 seconds."
                ),
                true
        );
        return 1;
    }

    /**
     * Returns null when the player's chunk is not CLAIMABLE, or when the territory info has no id.
     * Callers treat null as "stand in a claimable territory".
     */
    private static TerritoryId getCurrentClaimableTerritory(ServerPlayer player) {
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
        if (territoryInfo.territoryType() != TerritoryType.CLAIMABLE) {
            return null;
        }
        return territoryInfo.territoryId().orElse(null);
    }

    /**
     * Converts a command word into a Faction constant and returns null instead of throwing, so
     * callers can send a normal failure message.
     */
    private static Faction parseFaction(String raw) {
        if (raw == null) {
            return null;
        }

        try {
            // The input is trimmed and upper-cased with Locale.ROOT, so "red" would match a RED
            // constant if one existed on any server locale. A name with no matching constant makes
            // valueOf throw, and the catch turns that into null.
            return Faction.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}
