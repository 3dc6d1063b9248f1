// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack, not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** The source of a command run by a player: replies go to that player through host.Console. */
public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public Entity getEntity() {
        return player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException(Component.literal("A player is required to run this command here"));
        }
        return player;
    }

    public MinecraftServer getServer() {
        return player.server;
    }

    public boolean hasPermission(int level) {
        return player.hasPermissions(level);
    }

    /** Tells the player; with broadcastToAdmins, every other online operator (any op level) also gets "[name: text]". */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        player.sendSystemMessage(text);
        // Minecraft sends this only under the sendCommandFeedback game rule; this stub skips that
        // rule.
        if (broadcastToAdmins) {
            Component notice = Component.literal("[" + player.getGameProfile().getName() + ": " + text.getString() + "]");
            for (ServerPlayer other : getServer().getPlayerList().getPlayers()) {
                if (other != player && other.hasPermissions(1)) {
                    other.sendSystemMessage(notice);
                }
            }
        }
    }

    public void sendFailure(Component message) {
        player.sendSystemMessage(message);
    }
}
