/*
 * Client-only entry point that registers six toggle keys, polls them each client tick, and keeps
 * client HUD caches fresh by asking the server for party, war and money updates on fixed tick
 * intervals. The constructor attaches key registration and the config screen, and onClientTick
 * does everything else. While a faction choice is required, the selection screen is forced open
 * and key presses are swallowed. Each key opens its screen only when no screen is open, and closes
 * it when the current screen belongs to that key's group. The auction key also asks
 * AuctionMarketResolver whether the player's chunk offers a market.
 */
package com.peldetra.factionwar;

import com.peldetra.factionwar.client.AllyVisualState;
import com.peldetra.factionwar.client.ChatChannelHudState;
import com.peldetra.factionwar.client.FactionSelectionState;
import com.peldetra.factionwar.client.MoneyHudState;
import com.peldetra.factionwar.client.PartyHudState;
import com.peldetra.factionwar.client.WarHudState;
import com.peldetra.factionwar.client.gui.AuctionHouseScreen;
import com.peldetra.factionwar.client.gui.AuctionListingScreen;
import com.peldetra.factionwar.client.gui.EconomyScreen;
import com.peldetra.factionwar.client.gui.FactionSelectionScreen;
import com.peldetra.factionwar.client.gui.PartyCreateScreen;
import com.peldetra.factionwar.client.gui.PartyFinderScreen;
import com.peldetra.factionwar.client.gui.PartyInviteScreen;
import com.peldetra.factionwar.client.gui.PartyManagementScreen;
import com.peldetra.factionwar.client.gui.PartyScreen;
import com.peldetra.factionwar.client.gui.TeamManagementScreen;
import com.peldetra.factionwar.client.gui.TeamRecruitmentScreen;
import com.peldetra.factionwar.client.gui.TeamScreen;
import com.peldetra.factionwar.client.gui.TeamTerritoryDetailScreen;
import com.peldetra.factionwar.client.gui.TeamTerritoryManagementScreen;
import com.peldetra.factionwar.client.gui.TeamVaultScreen;
import com.peldetra.factionwar.client.gui.TeamWarManagementScreen;
import com.peldetra.factionwar.client.gui.TerritoryScreen;
import com.peldetra.factionwar.client.gui.WarDeclarationScreen;
import com.peldetra.factionwar.client.gui.WorldMapScreen;
import com.peldetra.factionwar.economy.AuctionMarketResolver;
import com.peldetra.factionwar.network.FactionSelectionStatePayload;
import com.peldetra.factionwar.network.RequestMoneyHudPayload;
import com.peldetra.factionwar.network.RequestPartyHudPayload;
import com.peldetra.factionwar.network.RequestWarHudPayload;
import com.peldetra.factionwar.world.TerritoryMap;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

@Mod(value = "factionwar", dist = Dist.CLIENT)
// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = "factionwar", value = Dist.CLIENT)
public class FactionWarClient {
    /**
     * Translation key for the group these bindings are listed under in the controls menu.
     */
    private static final String KEY_CATEGORY = "key.categories.factionwar";
    /**
     * The UNIVERSAL conflict context reports a conflict with any other binding on the same key.
     * The defaults across the six bindings are O, P, left bracket, right bracket, M and
     * apostrophe, and players can rebind them.
     */
    private static final KeyMapping OPEN_TERRITORY_SCREEN = new KeyMapping(
        "key.factionwar.open_territory_screen",
        KeyConflictContext.UNIVERSAL,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_O,
        KEY_CATEGORY
    );
    private static final KeyMapping OPEN_ECONOMY_SCREEN = new KeyMapping(
        "key.factionwar.open_economy_screen",
        KeyConflictContext.UNIVERSAL,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_P,
        KEY_CATEGORY
    );
    private static final KeyMapping OPEN_AUCTION_HOUSE_SCREEN = new KeyMapping(
        "key.factionwar.open_auction_house_screen",
        KeyConflictContext.UNIVERSAL,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_LEFT_BRACKET,
        KEY_CATEGORY
    );
    private static final KeyMapping OPEN_TEAM_SCREEN = new KeyMapping(
        "key.factionwar.open_team_screen",
        KeyConflictContext.UNIVERSAL,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_RIGHT_BRACKET,
        KEY_CATEGORY
    );
    private static final KeyMapping OPEN_WORLD_MAP_SCREEN = new KeyMapping(
        "key.factionwar.open_world_map_screen",
        KeyConflictContext.UNIVERSAL,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_M,
        KEY_CATEGORY
    );
    private static final KeyMapping OPEN_PARTY_SCREEN = new KeyMapping(
        "key.factionwar.open_party_screen",
        KeyConflictContext.UNIVERSAL,
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_APOSTROPHE,
        KEY_CATEGORY
    );
    /**
     * Tick counters for the throttled HUD requests. They advance only while a level is loaded and
     * keep their value across disconnects.
     */
    private static int partyHudRefreshTicks;
    private static int moneyHudRefreshTicks;

    /**
     * The mod loader calls this with the mod event bus. RegisterKeyMappingsEvent fires on that
     * bus, so the key listener has to be attached here.
     */
    public FactionWarClient(IEventBus modEventBus, ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        // The config screen is accessed by going to the Mods screen > clicking on your mod > clicking on config.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        modEventBus.addListener(FactionWarClient::registerKeyMappings);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Startup logging only; it reads the signed-in user name from the client session.
        FactionWar.LOGGER.info("HELLO FROM CLIENT SETUP");
        FactionWar.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player the client is not in a world. The faction-selection state is set to a
        // fixed default payload, every HUD cache is emptied on each tick, and the method returns
        // before any key handling.
        if (minecraft.player == null) {
            FactionSelectionState.update(new FactionSelectionStatePayload(false, 0, 0, true, true, "factionwar.faction.select.status.choose"));
            PartyHudState.clear();
            ChatChannelHudState.clear();
            WarHudState.clear();
            MoneyHudState.clear();
            return;
        }
        // A player without a level also clears the HUD caches, but control falls through so the
        // faction-selection check and key handling still run.
        if (minecraft.level == null) {
            PartyHudState.clear();
            ChatChannelHudState.clear();
            WarHudState.clear();
            MoneyHudState.clear();
        } else {
            // Post-increment compares the old value, so the request fires once every 11 ticks.
            // Ticks 1 to 10 raise the counter from 0 to 10; tick 11 sees 10, sends and resets to
            // 0. Party and war data share this timer.
            if (partyHudRefreshTicks++ >= 10) {
                partyHudRefreshTicks = 0;
                PacketDistributor.sendToServer(RequestPartyHudPayload.INSTANCE);
                PacketDistributor.sendToServer(RequestWarHudPayload.INSTANCE);
            }
        }
        // The && short-circuit keeps this counter frozen while no level is loaded. Under the same
        // post-increment rule, money data is requested every 21 ticks.
        if (minecraft.level != null && moneyHudRefreshTicks++ >= 20) {
            moneyHudRefreshTicks = 0;
            PacketDistributor.sendToServer(RequestMoneyHudPayload.INSTANCE);
        }
        // Forces the selection screen over anything else while a choice is required. Once that
        // screen is showing, control falls through so the loops below drain pending clicks instead
        // of acting on them.
        if (FactionSelectionState.required() && !(minecraft.screen instanceof FactionSelectionScreen)) {
            minecraft.setScreen(new FactionSelectionScreen());
            return;
        }
        // Each loop drains every click buffered since the last tick. A press closes the current
        // screen if it belongs to this key's group, opens the main screen only when nothing is
        // open, and otherwise does nothing, so it never replaces an unrelated screen.
        while (OPEN_TERRITORY_SCREEN.consumeClick()) {
            if (FactionSelectionState.required()) {
                continue;
            }
            if (isAnyScreen(minecraft.screen, TerritoryScreen.class, WarDeclarationScreen.class)) {
                minecraft.setScreen(null);
                continue;
            }
            if (minecraft.screen == null) {
                minecraft.setScreen(new TerritoryScreen());
            }
        }
        while (OPEN_ECONOMY_SCREEN.consumeClick()) {
            if (FactionSelectionState.required()) {
                continue;
            }
            if (isAnyScreen(minecraft.screen, EconomyScreen.class)) {
                minecraft.setScreen(null);
                continue;
            }
            if (minecraft.screen == null) {
                minecraft.setScreen(new EconomyScreen());
            }
        }
        while (OPEN_AUCTION_HOUSE_SCREEN.consumeClick()) {
            if (FactionSelectionState.required()) {
                continue;
            }
            if (isAnyScreen(minecraft.screen, AuctionHouseScreen.class, AuctionListingScreen.class)) {
                minecraft.setScreen(null);
                continue;
            }
            // Before opening, the player's chunk territory and faction are passed to
            // AuctionMarketResolver. An empty result means no market is reachable here, and an
            // action-bar error is shown instead of the screen.
            if (minecraft.screen == null) {
                var territoryInfo = TerritoryMap.getTerritoryInfo(minecraft.player.chunkPosition().x, minecraft.player.chunkPosition().z);
                var relation = AllyVisualState.get(minecraft.player.getUUID());
                // The faction comes from the client ally cache entry for the player's own UUID. A
                // missing entry or an unknown name gives an empty Optional rather than an
                // exception.
                java.util.Optional<com.peldetra.factionwar.world.Faction> playerFaction = parseFaction(relation == null ? null : relation.factionName());
                if (AuctionMarketResolver.resolve(territoryInfo, playerFaction).isEmpty()) {
                    // Wilderness and claimable land get their own message key, and every other
                    // territory type falls back to a generic message.
                    String errorKey = switch (territoryInfo.territoryType()) {
                        case WILDERNESS, CLAIMABLE -> "factionwar.auction.error.wilderness_only";
                        default -> "factionwar.auction.error.unavailable_here";
                    };
                    minecraft.player.displayClientMessage(Component.translatable(errorKey).withStyle(net.minecraft.ChatFormatting.RED), true);
                    continue;
                }
                minecraft.setScreen(new AuctionHouseScreen());
            }
        }
        while (OPEN_TEAM_SCREEN.consumeClick()) {
            if (FactionSelectionState.required()) {
                continue;
            }
            // Any of these seven team screens counts as open, so the key closes the team UI from
            // whichever of them is showing.
            if (isAnyScreen(minecraft.screen, TeamScreen.class, TeamRecruitmentScreen.class, TeamManagementScreen.class, TeamTerritoryManagementScreen.class, TeamTerritoryDetailScreen.class, TeamVaultScreen.class, TeamWarManagementScreen.class)) {
                minecraft.setScreen(null);
                continue;
            }
            if (minecraft.screen == null) {
                minecraft.setScreen(new TeamScreen());
            }
        }
        while (OPEN_PARTY_SCREEN.consumeClick()) {
            if (FactionSelectionState.required()) {
                continue;
            }
            if (isAnyScreen(minecraft.screen, PartyScreen.class, PartyCreateScreen.class, PartyFinderScreen.class, PartyInviteScreen.class, PartyManagementScreen.class)) {
                minecraft.setScreen(null);
                continue;
            }
            if (minecraft.screen == null) {
                minecraft.setScreen(new PartyScreen(null));
            }
        }
        while (OPEN_WORLD_MAP_SCREEN.consumeClick()) {
            if (FactionSelectionState.required()) {
                continue;
            }
            if (isAnyScreen(minecraft.screen, WorldMapScreen.class)) {
                minecraft.setScreen(null);
                continue;
            }
            if (minecraft.screen == null) {
                minecraft.setScreen(new WorldMapScreen());
            }
        }
    }

    /**
     * Adds the six bindings to the controls options so they can be saved and rebound.
     */
    static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_TERRITORY_SCREEN);
        event.register(OPEN_ECONOMY_SCREEN);
        event.register(OPEN_AUCTION_HOUSE_SCREEN);
        event.register(OPEN_TEAM_SCREEN);
        event.register(OPEN_PARTY_SCREEN);
        event.register(OPEN_WORLD_MAP_SCREEN);
    }

    /**
     * Maps a name to the Faction constant with exactly that name, using case-sensitive valueOf.
     * Null, blank or unknown names yield an empty Optional because valueOf's
     * IllegalArgumentException is caught.
     */
    private static java.util.Optional<com.peldetra.factionwar.world.Faction> parseFaction(String factionName) {
        if (factionName == null || factionName.isBlank()) {
            return java.util.Optional.empty();
        }
        try {
            return java.util.Optional.of(com.peldetra.factionwar.world.Faction.valueOf(factionName));
        } catch (IllegalArgumentException ignored) {
            return java.util.Optional.empty();
        }
    }

    /**
     * Returns true when the screen is an instance of any listed type, subclasses included. A null
     * screen, meaning nothing is open, never matches. The varargs array is only read.
     */
    @SafeVarargs
    private static boolean isAnyScreen(Screen screen, Class<? extends Screen>... screenTypes) {
        if (screen == null) {
            return false;
        }

        for (Class<? extends Screen> screenType : screenTypes) {
            if (screenType.isInstance(screen)) {
                return true;
            }
        }
        return false;
    }
}
