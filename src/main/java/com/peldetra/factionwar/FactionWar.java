/*
 * Mod entry point. The constructor registers the common config, the item and creative-tab
 * registers and the networking registration on the mod event bus. The class's static handler is
 * subscribed on the game bus and prompts each player who logs in to pick a faction.
 */
package com.peldetra.factionwar;

import com.peldetra.factionwar.item.FactionWarCreativeTabs;
import com.peldetra.factionwar.item.FactionWarItems;
import com.peldetra.factionwar.network.FactionSelectionPayloadHandler;
import com.peldetra.factionwar.network.FactionWarNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("factionwar")
@EventBusSubscriber(modid = "factionwar")
public class FactionWar {
    public static final Logger LOGGER = LoggerFactory.getLogger("factionwar");

    public FactionWar(IEventBus modEventBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        FactionWarItems.register(modEventBus);
        FactionWarCreativeTabs.register(modEventBus);
        // This only adds a listener; the payloads are registered later, when the mod bus fires
        // that registration event.
        modEventBus.addListener(FactionWarNetworking::register);
    }

    /**
     * Asks a joining player to choose a faction; the client opens the forced selection screen
     * when the state says the player has none.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The status key is written as a literal so LangFileTest's source scan can check that
            // it has an English text.
            FactionSelectionPayloadHandler.sendSelectionState(player, "factionwar.faction.select.status.choose");
        }
    }
}
