/*
 * Registers /claim, which claims the territory the player stands in, and /claim info, which
 * reports who owns that territory. Claiming hands all checks and the write to ClaimService with
 * the server's saved data, then logs and relays the ClaimResult message. Info reads the chunk's
 * territory type from TerritoryMap and its claim from the saved data.
 */
package com.peldetra.factionwar.command;

import com.peldetra.factionwar.claim.ClaimResult;
import com.peldetra.factionwar.claim.ClaimService;
import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;
import com.peldetra.factionwar.world.TerritoryType;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class ClaimCommand {
    private ClaimCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.literal("claim")
                .requires(CommandAccess::isUser)
                .executes(context -> claimCurrentTerritory(context.getSource()))
                .then(Commands.literal("info")
                        .executes(context -> showClaimInfo(context.getSource()))));
    }

    private static int claimCurrentTerritory(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        ClaimResult result = ClaimService.claimCurrentTerritory(player, data);

        // A failure goes to the audit log at warn level with the message's plain text, is sent to
        // the player, and returns 0.
        if (!result.success()) {
            CommandAuditLogger.warn(player, "claim", result.message().getString());
            source.sendFailure(result.message());
            return 0;
        }

        CommandAuditLogger.info(player, "claim", "success");
        // The true flag also reports successful claims to other operators.
        source.sendSuccess(result::message, true);
        return 1;
    }

    private static int showClaimInfo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
        // Ground that cannot be claimed is answered with an ordinary success message and result 1,
        // not a failure.
        if (territoryInfo.territoryType() != TerritoryType.CLAIMABLE) {
            source.sendSuccess(() -> Component.translatable("factionwar.claim.info.not_claimable"), false);
            return 1;
        }

        // A claimable territory is expected to carry an id; if one does not, orElseThrow fails the
        // command.
        TerritoryId territoryId = territoryInfo.territoryId().orElseThrow();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        TerritoryClaim claim = data.getTerritoryClaim(territoryId).orElse(null);
        // No stored claim means the territory is free, so only its id is shown.
        if (claim == null) {
            source.sendSuccess(() -> Component.translatable(
                    "factionwar.claim.info.unclaimed",
                    territoryId.asString()
            ), false);
            return 1;
        }

        // The arguments fill the claimed message in order: territory id, faction display name,
        // then team name.
        source.sendSuccess(() -> Component.translatable(
                "factionwar.claim.info.claimed",
                territoryId.asString(),
                claim.owningFaction().getDisplayName(),
                claim.owningTeam().name()
        ), false);
        return 1;
    }
}
