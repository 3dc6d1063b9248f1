/*
 * Draws a small box naming the current chat channel from ChatChannelHudState, with an accent
 * colour for each channel. Its vertical position depends on PartyHudState, so it sits below the
 * party panel when one is shown. Layout changes to the party panel must therefore be matched here.
 */
package com.peldetra.factionwar.client;

import com.peldetra.factionwar.chat.ChatChannel;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "factionwar", value = Dist.CLIENT)
public final class ChatChannelHudOverlay {

    private ChatChannelHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        ChatChannel channel = ChatChannelHudState.currentChannel();
        int x = 8;
        // With no party members, y = 28 + 38 = 66. With two members, y = 28 + 52 + 70 = 150, below
        // a party panel that starts at y 8, is 78 tall and ends at 86.
        int y = 28 + (PartyHudState.members().isEmpty() ? 38 : (PartyHudState.members().size() * 26 + 70));
        int width = 116;
        int height = 18;
        // A switch expression over the enum with no default, so any new channel needs a case here
        // to compile.
        int accent = switch (channel) {
            case GLOBAL -> 0xFF8FA3B8;
            case FACTION -> 0xFFFFCC66;
            case GUILD -> 0xFF6ED6FF;
            case PARTY -> 0xFFDB91FF;
        };

        GuiGraphics graphics = event.getGuiGraphics();
        // A dark translucent background, then one-pixel accent lines on the top and left edges
        // only.
        graphics.fill(x, y, x + width, y + height, 0xB012151B);
        graphics.fill(x, y, x + width, y + 1, accent);
        graphics.fill(x, y, x + 1, y + height, accent);
        // The bold channel name is nested inside the translated "current channel" line.
        graphics.drawString(
                minecraft.font,
                Component.translatable(
                        "factionwar.chat.hud.current",
                        Component.translatable(channel.translationKey()).withStyle(ChatFormatting.BOLD)
                ),
                x + 6,
                y + 5,
                0xFFFFFF
        );
    }
}
