/*
 * Restyles the nameplates of other players within 48 blocks who share the local player's faction.
 * Same-team allies get a bold aqua name behind a star. Other faction members get a green name
 * behind a diamond. Every other nameplate is left as it was rendered.
 */
package com.peldetra.factionwar.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

@EventBusSubscriber(modid = "factionwar", value = Dist.CLIENT)
public final class AllyNameplateEvents {

    private static final double HIGHLIGHT_RANGE_BLOCKS = 48.0D;

    private AllyNameplateEvents() {
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (!(event.getEntity() instanceof Player targetPlayer)) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        LocalPlayer localPlayer = client.player;
        if (localPlayer == null || targetPlayer == localPlayer) {
            return;
        }

        // The squared range is 48 × 48 = 2304.
        if (localPlayer.distanceToSqr(targetPlayer) > (HIGHLIGHT_RANGE_BLOCKS * HIGHLIGHT_RANGE_BLOCKS)) {
            return;
        }

        if (!AllyVisualState.isSameFaction(localPlayer.getUUID(), targetPlayer.getUUID())) {
            return;
        }

        // Only faction members reach this point, so sameTeam alone picks the colour, the bold
        // style and the marker.
        boolean sameTeam = AllyVisualState.isSameTeam(localPlayer.getUUID(), targetPlayer.getUUID());
        // Styles a copy of the original name rather than the event's own component.
        MutableComponent highlightedName = event.getOriginalContent().copy()
                .withStyle(sameTeam ? ChatFormatting.AQUA : ChatFormatting.GREEN)
                .withStyle(style -> sameTeam ? style.withBold(true) : style);

        MutableComponent marker = Component.literal(sameTeam ? "★ " : "◆ ")
                .withStyle(sameTeam ? ChatFormatting.AQUA : ChatFormatting.GREEN);
        // The marker is placed before the name, giving for example "★ Name".
        event.setContent(marker.append(highlightedName));
    }
}
