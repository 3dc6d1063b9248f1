/*
 * Tracks which zone each online player is in, checked once per second, and reacts only when the
 * zone changes. On a change the player gets an action-bar line, a title with a subtitle, and a
 * sound for the new zone. If the new zone is a claimed territory and the player is not in the
 * owning faction, online owners standing in that same territory get a red chat warning naming the
 * intruder. The last zone of each player is kept in a static in-memory map keyed by UUID. The
 * territory lookup uses only chunk x and z.
 */
package com.peldetra.factionwar.event;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;
import com.peldetra.factionwar.world.TerritoryType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public final class TerritoryIntrusionEvents {
    /**
     * Maps a player's UUID to the zone key from their last check. A missing entry counts as a new
     * zone, so a player's first check shows the entry message.
     */
    private static final Map<UUID, String> LAST_PLAYER_ZONE = new HashMap<>();

    private TerritoryIntrusionEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        // Check once per second.
        if (player.tickCount % 20 != 0) {
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
        String zoneKey = buildZoneKey(territoryInfo);
        // put stores the new key and returns the old one in a single step. The old key is null on
        // the first check, so equals fails and the message is shown.
        String previous = LAST_PLAYER_ZONE.put(player.getUUID(), zoneKey);
        if (zoneKey.equals(previous)) {
            return;
        }

        // The entry message goes out on every zone change, before any of the claim checks below
        // can return.
        showZoneEntryMessage(player, data, territoryInfo);
        if (territoryInfo.territoryType() != TerritoryType.CLAIMABLE) {
            return;
        }

        TerritoryId territoryId = territoryInfo.territoryId().orElse(null);
        if (territoryId == null) {
            return;
        }

        TerritoryClaim claim = data.getTerritoryClaim(territoryId).orElse(null);
        if (claim == null) {
            return;
        }

        var intruderFaction = data.getFaction(player.getUUID());
        // Players with no faction count as intruders too.
        if (intruderFaction.isPresent() && intruderFaction.get() == claim.owningFaction()) {
            return;
        }

        // The warning is built once, outside the loop, and the same message is sent to each
        // matching owner.
        Component warning = Component.translatable("factionwar.alert.intrusion", territoryId.asString(), player.getName())
                .withStyle(ChatFormatting.RED);

        // Warn owning-faction members who are standing in the same territory.
        for (ServerPlayer candidate : player.server.getPlayerList().getPlayers()) {
            if (candidate.getUUID().equals(player.getUUID())) {
                continue;
            }

            var candidateFaction = data.getFaction(candidate.getUUID());
            if (candidateFaction.isEmpty() || candidateFaction.get() != claim.owningFaction()) {
                continue;
            }

            // An owner standing anywhere else, even in another claim of the same faction, is not
            // warned.
            TerritoryInfo candidateTerritory = TerritoryMap.getTerritoryInfo(candidate.chunkPosition().x, candidate.chunkPosition().z);
            if (candidateTerritory.territoryType() != TerritoryType.CLAIMABLE
                    || candidateTerritory.territoryId().isEmpty()
                    || !candidateTerritory.territoryId().get().equals(territoryId)) {
                continue;
            }

            candidate.sendSystemMessage(warning);
        }
    }

    private static void showZoneEntryMessage(ServerPlayer player, FactionWarSavedData data, TerritoryInfo territoryInfo) {
        // This switch expression has no default, so every TerritoryType needs a case, and adding a
        // constant stops compilation until it is handled here.
        Component title = switch (territoryInfo.territoryType()) {
            case SAFE_ZONE -> Component.translatable(
                    "factionwar.region.safe_zone",
                    territoryInfo.safeZoneFaction().orElseThrow().getDisplayName()
            ).withStyle(ChatFormatting.GREEN);
            case NEUTRAL_HUB -> Component.translatable("factionwar.region.neutral_hub").withStyle(ChatFormatting.AQUA);
            case CLAIMABLE -> buildClaimableZoneMessage(data, territoryInfo);
            case WILDERNESS -> Component.translatable("factionwar.region.neutral").withStyle(ChatFormatting.YELLOW);
            case OUT_OF_BOUNDS -> Component.translatable("factionwar.region.out_of_bounds").withStyle(ChatFormatting.DARK_GRAY);
        };

        // Passing true sends the text to the action bar instead of chat.
        player.displayClientMessage(title, true);
        showZoneTitle(player, territoryInfo, title);
    }

    private static void showZoneTitle(ServerPlayer player, TerritoryInfo territoryInfo, Component title) {
        Component subtitle = switch (territoryInfo.territoryType()) {
            case SAFE_ZONE -> Component.translatable("factionwar.region.title.safe_zone").withStyle(ChatFormatting.GREEN);
            case NEUTRAL_HUB -> Component.translatable("factionwar.region.title.neutral_hub").withStyle(ChatFormatting.AQUA);
            case CLAIMABLE -> Component.translatable("factionwar.region.title.claimable").withStyle(ChatFormatting.GOLD);
            case WILDERNESS -> Component.translatable("factionwar.region.title.wilderness").withStyle(ChatFormatting.YELLOW);
            case OUT_OF_BOUNDS -> Component.translatable("factionwar.region.title.out_of_bounds").withStyle(ChatFormatting.DARK_GRAY);
        };

        // Timings are in ticks: fade in 8, stay 40, fade out 12, about 3 seconds in all. The
        // animation packet goes before the text.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(8, 40, 12));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));

        switch (territoryInfo.territoryType()) {
            // Each zone type has its own sound, volume and pitch. Wilderness reuses the claim
            // sound at a lower volume and pitch.
            case SAFE_ZONE -> player.playNotifySound(SoundEvents.BELL_BLOCK, SoundSource.MASTER, 0.65F, 1.2F);
            case NEUTRAL_HUB -> player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.MASTER, 0.7F, 1.0F);
            case CLAIMABLE -> player.playNotifySound(SoundEvents.UI_TOAST_IN, SoundSource.MASTER, 0.6F, 1.1F);
            case WILDERNESS -> player.playNotifySound(SoundEvents.UI_TOAST_IN, SoundSource.MASTER, 0.55F, 0.95F);
            // UI_BUTTON_CLICK is a registry holder rather than a plain sound event, so value()
            // unwraps it.
            case OUT_OF_BOUNDS -> player.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.MASTER, 0.45F, 0.7F);
        }
    }

    private static Component buildClaimableZoneMessage(FactionWarSavedData data, TerritoryInfo territoryInfo) {
        // A claimable territory that has no id, or no claim, falls back to the same neutral
        // wording as wilderness.
        TerritoryClaim claim = territoryInfo.territoryId()
                .flatMap(data::getTerritoryClaim)
                .orElse(null);

        if (claim == null) {
            return Component.translatable("factionwar.region.neutral").withStyle(ChatFormatting.YELLOW);
        }

        // Claimed land is shown in red whoever owns it, including to that faction's own members.
        return Component.translatable(
                "factionwar.region.claimed",
                claim.owningFaction().getDisplayName(),
                claim.owningTeam().name()
        ).withStyle(ChatFormatting.RED);
    }

    private static String buildZoneKey(TerritoryInfo territoryInfo) {
        return switch (territoryInfo.territoryType()) {
            // The keys include the faction or territory id, so moving straight from one claim into
            // another still counts as a change. The string none is used when the id is absent.
            case SAFE_ZONE -> "safe:" + territoryInfo.safeZoneFaction().map(faction -> faction.name()).orElse("none");
            case NEUTRAL_HUB -> "neutral_hub";
            case CLAIMABLE -> "claim:" + territoryInfo.territoryId().map(TerritoryId::asString).orElse("none");
            case WILDERNESS -> "wild";
            case OUT_OF_BOUNDS -> "out";
        };
    }
}
