/*
 * Registers two player commands that share one handler and report how long the player must wait
 * before a bed respawn is allowed. The remaining time comes from FactionWarSavedData, measured
 * against the current wall-clock time, and is shown in whole minutes rounded up.
 */
package com.peldetra.factionwar.command;

import com.peldetra.factionwar.data.FactionWarSavedData;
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
public final class BedCommand {
    private BedCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.literal("bed")
                .requires(CommandAccess::isUser)
                .executes(context -> showBedRespawnStatus(context.getSource())));

        // A second literal for the same command, with the same access check and handler.
        dispatcher.register(Commands.literal("\uCE68\uB300")
                .requires(CommandAccess::isUser)
                .executes(context -> showBedRespawnStatus(context.getSource())));
    }

    private static int showBedRespawnStatus(CommandSourceStack source) throws CommandSyntaxException {
        // Throws a command syntax exception for sources that are not players, which Brigadier
        // reports as a failure.
        ServerPlayer player = source.getPlayerOrException();

        // Without a respawn position there is no cooldown to report. A forced respawn point, such
        // as the faction spawn, is no bed.
        if (player.getRespawnPosition() == null || player.isRespawnForced()) {
            source.sendFailure(Component.literal("\uC124\uC815\uB41C \uCE68\uB300 \uB9AC\uC2A4\uD3F0 \uC9C0\uC810\uC774 \uC5C6\uC2B5\uB2C8\uB2E4."));
            return 0;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        long remainingMillis = data.getBedRespawnRemainingMillis(player.getUUID(), System.currentTimeMillis());
        // Zero or negative remaining time means the cooldown has elapsed.
        if (remainingMillis <= 0L) {
            source.sendSuccess(() -> Component.literal("\uCE68\uB300 \uB9AC\uC2A4\uD3F0 \uAC00\uB2A5"), false);
            return 1;
        }

        source.sendSuccess(() -> Component.literal(
                "\uCE68\uB300 \uB9AC\uC2A4\uD3F0 \uB0A8\uC740 \uC2DC\uAC04: " + formatMinutes(remainingMillis) + "\uBD84"
        ), false);
        return 1;
    }

    /**
     * Rounds up to whole minutes with a floor of 1: 60000 ms gives 1, 60001 ms gives 2, and 500 ms
     * gives 1. It returns the number, not a formatted string.
     */
    private static long formatMinutes(long millis) {
        long minutes = millis / 60_000L;
        if (millis % 60_000L != 0L) {
            minutes++;
        }

        return Math.max(1L, minutes);
    }
}
