/*
 * Registers an operator-only "territory" command that reports how the map classifies the chunk the
 * invoking player stands in. The player's chunk coordinates go to TerritoryMap.getTerritoryInfo.
 * The result is turned into one translatable message with the territory type, the faction for safe
 * zones, the territory id for claimable chunks, and the chunk bounds of the territory.
 */
package com.peldetra.factionwar.command;

import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TerritoryBounds;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;
import com.peldetra.factionwar.world.TerritoryType;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class TerritoryCommand {

    private TerritoryCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // With no arguments the command always targets the invoker; getPlayerOrException makes
        // non-player sources fail.
        dispatcher.register(Commands.literal("territory")
                .requires(CommandAccess::isAdmin)
                .executes(context -> showCurrentTerritory(context.getSource(), context.getSource().getPlayerOrException())));
    }

    private static int showCurrentTerritory(CommandSourceStack source, ServerPlayer player) {
        // These are chunk coordinates, not block coordinates, which matches the chunk-based bounds
        // shown in the message.
        int chunkX = player.chunkPosition().x;
        int chunkZ = player.chunkPosition().z;
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(chunkX, chunkZ);
        // The message is built inside the supplier; false keeps it from being relayed to other
        // operators.
        source.sendSuccess(() -> buildMessage(chunkX, chunkZ, territoryInfo), false);
        return 1;
    }

    private static Component buildMessage(int chunkX, int chunkZ, TerritoryInfo territoryInfo) {
        TerritoryBounds bounds = territoryInfo.bounds();
        String typeName = territoryInfo.territoryType().name();
        // "-" fills the faction and id slots for types that carry neither.
        String factionName = "-";
        String territoryId = "-";

        if (territoryInfo.territoryType() == TerritoryType.SAFE_ZONE) {
            // A SAFE_ZONE result is expected to carry its faction; if it does not, orElseThrow
            // raises NoSuchElementException.
            Faction faction = territoryInfo.safeZoneFaction().orElseThrow();
            factionName = faction.getDisplayName().getString();
        }
        if (territoryInfo.territoryType() == TerritoryType.CLAIMABLE) {
            TerritoryId resolvedTerritoryId = territoryInfo.territoryId().orElseThrow();
            territoryId = resolvedTerritoryId.asString();
        }

        // The argument order must match the placeholders of the translation key: chunk X and Z,
        // type, faction, id, then min and max chunk X, then min and max chunk Z.
        return Component.translatable(
                "factionwar.territory.debug",
                chunkX,
                chunkZ,
                typeName,
                factionName,
                territoryId,
                bounds.minChunkX(),
                bounds.maxChunkX(),
                bounds.minChunkZ(),
                bounds.maxChunkZ());
    }
}
