// Stand-in for Minecraft's net.minecraft.client.Minecraft, not the real class.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: one player, its view of the level, the open screen. The GUI is 640 x 360 pixels. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    /**
     * Fixed size here; Minecraft takes it from the scaled window.
     */
    public final int width = 640;
    public final int height = 360;
    /**
     * Fixed name here, unlike Minecraft's logged-in user.
     */
    private final User user = new User("Dev");

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public User getUser() {
        return user;
    }

    public void setScreen(Screen screen) {
        // The old screen gets no removed() call here, unlike Minecraft.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }

    /** Host side: the client plays as this server player, or, with null, is disconnected. */
    public void setPlayer(ServerPlayer serverPlayer) {
        screen = null;
        level = serverPlayer == null ? null : new ClientLevel(serverPlayer.serverLevel());
        player = serverPlayer == null ? null : new LocalPlayer(serverPlayer);
    }

    /** Host side: one client tick. */
    public void tick() {
        if (player != null) {
            player.tick();
        }
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Host side: a press of the GLFW key keyCode. An open screen gets it first (and the typed
     * character if it did not use the key); otherwise it clicks the key mappings bound to it.
     */
    public void pressKey(int keyCode) {
        if (screen != null) {
            char typed = Character.toLowerCase((char) keyCode);
            if (screen.keyPressed(keyCode, 0, 0) || (keyCode >= 32 && keyCode < 127 && screen.charTyped(typed, 0))) {
                return;
            }
        }
        for (KeyMapping mapping : options.keyMappings) {
            mapping.press(keyCode);
        }
    }

    /** Host side: draws the HUD overlays and returns what they drew. */
    public GuiGraphics renderHud() {
        GuiGraphics graphics = new GuiGraphics(width);
        // Only Post is sent here; NeoForge also posts RenderGuiEvent.Pre.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
    }

    /** Host side: draws the open screen (mouse outside it) and returns what it drew, or null with no screen. */
    public GuiGraphics renderScreen() {
        if (screen == null) {
            return null;
        }
        GuiGraphics graphics = new GuiGraphics(width);
        screen.render(graphics, -1, -1, 0.0F);
        return graphics;
    }

    /** Host side: the name tag of every other player in the level, as RenderNameTagEvent listeners leave it. */
    public Map<Player, Component> renderNameTags() {
        Map<Player, Component> tags = new LinkedHashMap<>();
        if (level != null) {
            for (Player other : level.players()) {
                if (other != player) {
                    tags.put(other, NeoForge.EVENT_BUS.post(new RenderNameTagEvent(other, other.getDisplayName())).getContent());
                }
            }
        }
        return tags;
    }
}
