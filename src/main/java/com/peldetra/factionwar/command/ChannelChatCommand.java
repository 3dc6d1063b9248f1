/*
 * Registers chat channel commands: four short literals, each tied to a ChatChannel, and a /chat
 * command with one subcommand per channel. A short literal without text switches the player's
 * current channel; with text, it sends the text to that channel through ChannelChatManager. /chat
 * only switches channels. Switching is written to the audit log, but sending is not.
 */
package com.peldetra.factionwar.command;

import com.peldetra.factionwar.chat.ChannelChatManager;
import com.peldetra.factionwar.chat.ChatChannel;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class ChannelChatCommand {
    private ChannelChatCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The mappings as they stand: a is GLOBAL, g is GUILD, p is PARTY and f is FACTION.
        dispatcher.register(buildChannelLiteral("a", ChatChannel.GLOBAL));
        dispatcher.register(buildChannelLiteral("g", ChatChannel.GUILD));
        dispatcher.register(buildChannelLiteral("p", ChatChannel.PARTY));
        dispatcher.register(buildChannelLiteral("f", ChatChannel.FACTION));

        dispatcher.register(Commands.literal("chat")
                .requires(CommandAccess::isUser)
                .then(Commands.literal("global")
                        .executes(context -> switchChannel(context.getSource(), ChatChannel.GLOBAL)))
                .then(Commands.literal("guild")
                        .executes(context -> switchChannel(context.getSource(), ChatChannel.GUILD)))
                .then(Commands.literal("party")
                        .executes(context -> switchChannel(context.getSource(), ChatChannel.PARTY)))
                .then(Commands.literal("faction")
                        .executes(context -> switchChannel(context.getSource(), ChatChannel.FACTION))));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildChannelLiteral(String literal, ChatChannel channel) {
        return Commands.literal(literal)
                .requires(CommandAccess::isUser)
                .executes(context -> switchChannel(context.getSource(), channel))
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(context -> sendAndSwitch(
                                context.getSource(),
                                channel,
                                StringArgumentType.getString(context, "message")
                        )));
    }

    /**
     * Returns 1 for every completed switch; the audit detail is the enum constant's name.
     */
    private static int switchChannel(CommandSourceStack source, ChatChannel channel) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ChannelChatManager.setChannel(player, channel);
        CommandAuditLogger.info(player, "chat.switch", channel.name());
        return 1;
    }

    private static int sendAndSwitch(CommandSourceStack source, ChatChannel channel, String message)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The final true is passed through to ChannelChatManager, and the command result is 1 only
        // when the manager reports the message as sent.
        boolean sent = ChannelChatManager.sendChannelMessage(player, channel, message, true);
        return sent ? 1 : 0;
    }
}
