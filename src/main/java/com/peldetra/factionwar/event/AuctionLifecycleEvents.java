/*
 * On each server-side player login, asks the saved data to expire auction listings and then to
 * deliver that player's pending auction returns. Expiry runs before delivery, so delivery works on
 * the state that the expiry pass leaves behind.
 */
package com.peldetra.factionwar.event;

import com.peldetra.factionwar.data.FactionWarSavedData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber
public final class AuctionLifecycleEvents {
    private AuctionLifecycleEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            FactionWarSavedData data = FactionWarSavedData.get(player.server);
            data.expireAuctionListings(player.server);
            data.deliverPendingAuctionReturns(player);
        }
    }
}
