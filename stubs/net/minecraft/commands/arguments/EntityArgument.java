// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument, not the real class.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A single player, given by name and looked up among the online players when the command runs. */
public final class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
            if (player.getGameProfile().getName().equalsIgnoreCase(playerName)) {
                return player;
            }
        }
        throw new CommandSyntaxException(Component.literal("No player was found"));
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        if (token.isEmpty()) {
            throw new CommandSyntaxException(Component.literal("Expected a player name"));
        }
        return token;
    }
}
