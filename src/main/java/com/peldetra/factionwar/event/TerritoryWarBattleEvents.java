/*
 * Runs territory wars on the server tick. Each tick it walks every war in FactionWarSavedData and
 * turns scheduled wars active once their wall-clock start time passes. It ends active wars with a
 * defender win when the configured duration runs out, and otherwise moves an attacker capture
 * counter up or down from who stands in a 2x2-chunk zone. The counter lives in one static map that
 * the tick handler writes and getCaptureTicks and getCaptureStatus read. Results go to the saved
 * data and are shown through chat, titles and sounds. Particles outline each war's zone every 10
 * ticks, and every 15 ticks players in a war-free territory their team owns see a private outline.
 */
package com.peldetra.factionwar.event;

import com.peldetra.factionwar.config.WarRuleJsonConfig;
import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.network.TerritoryPayloadHandler;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryBounds;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;
import com.peldetra.factionwar.world.TerritoryType;
import com.peldetra.factionwar.world.TerritoryWar;
import com.peldetra.factionwar.world.TerritoryWarPhase;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber
public final class TerritoryWarBattleEvents {
    /**
     * Attacker capture progress in server ticks, keyed by territory. A missing key means zero, and
     * entries are removed instead of being kept at zero. The map lives only in this class, apart
     * from the saved data, so it starts empty whenever the class is loaded.
     */
    private static final Map<TerritoryId, Integer> ATTACKER_CAPTURE_TICKS = new HashMap<>();

    private TerritoryWarBattleEvents() {
    }

    /**
     * Runs after every server tick, so each capture counter moves by at most one per tick. With no
     * overworld level nothing happens, including the marker particles.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ServerLevel level = server.getLevel(ServerLevel.OVERWORLD);
        if (level == null) {
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(server);
        WarRuleJsonConfig.Rules rules = WarRuleJsonConfig.get(server);
        long currentGameTime = level.getGameTime();
        long currentTimeMillis = System.currentTimeMillis();

        for (TerritoryWar war : data.getAllWars()) {
            // Zone particles come twice a second for every war in the saved data, scheduled or
            // active. Only the flame or glow styling depends on the phase.
            if (currentGameTime % 10L == 0L) {
                spawnWarCaptureZoneParticles(level, war.territoryId(), war.phase() == TerritoryWarPhase.ACTIVE);
            }
            // Start times are wall-clock, so a war turns active on the first tick after its start
            // instant, whatever the game time says.
            if (war.phase() == TerritoryWarPhase.SCHEDULED && currentTimeMillis >= war.battleStartMillis()) {
                // The loop variable is still the scheduled snapshot. The result of updateWarPhase
                // is used for the notices, with the snapshot kept as a fallback when it returns
                // null.
                TerritoryWar activeWar = data.updateWarPhase(war.territoryId(), TerritoryWarPhase.ACTIVE);
                // Clears any leftover progress for this territory so the new battle starts
                // counting from zero.
                ATTACKER_CAPTURE_TICKS.remove(war.territoryId());
                notifyTeams(server, data, activeWar == null ? war : activeWar,
                        Component.translatable(
                                "factionwar.war.battle_started",
                                data.getTerritoryDisplayName(war.territoryId()),
                                formatHour(war.defenseHour())
                        ));
                announceBattleStartInTerritory(server, data, activeWar == null ? war : activeWar);
                // The freshly started war is not counted this tick, so capture counting starts on
                // the next tick.
                continue;
            }

            if (war.phase() != TerritoryWarPhase.ACTIVE) {
                continue;
            }

            // battleStartMillis is compared with System.currentTimeMillis, so it holds
            // wall-clock milliseconds; the duration converts minutes the same way, e.g. 30 minutes
            // adds 1,800,000 ms.
            long battleEndMillis = war.battleStartMillis() + rules.battleDurationMinutes() * 60000L;
            // Reaching the end time with no capture is a defender win. The progress entry and the
            // war are cleared before the announcements, which use the snapshot taken at the start
            // of this iteration.
            if (currentTimeMillis >= battleEndMillis) {
                ATTACKER_CAPTURE_TICKS.remove(war.territoryId());
                data.clearWar(war.territoryId());
                announceBattleResultInTerritory(server, data, war, false);
                broadcastWarResult(server, war.defendingTeam(), war.territoryId(), false);
                continue;
            }

            // Only reached for an active war that is still inside its time window.
            tickCaptureProgress(server, data, war, rules);
        }

        // Runs even when there are no wars, about every three quarters of a second, so owners keep
        // seeing their zone in peacetime.
        if (currentGameTime % 15L == 0L) {
            showOwnedTerritoryCaptureMarkers(server, level, data);
        }
    }

    /**
     * Counts eligible attackers and defenders in the capture zone and moves the territory's
     * progress one tick up, down or not at all. If attackers outnumber defenders, progress rises
     * by one. If defenders outnumber attackers, or no attacker is present, it falls by one. A tie
     * with at least one attacker leaves it unchanged. When progress reaches the configured number
     * of ticks, the attacking team wins.
     */
    private static void tickCaptureProgress(
            MinecraftServer server,
            FactionWarSavedData data,
            TerritoryWar war,
            WarRuleJsonConfig.Rules rules
    ) {
        CaptureChunkBounds captureBounds = getCentralCaptureBounds(war.territoryId());
        Faction attackingFaction = war.attackingTeam().faction();
        Faction defendingFaction = war.defendingTeam().faction();

        int attackerCount = 0;
        int defenderCount = 0;

        // Counting is by faction, not team, so any living member of the attacking or defending
        // faction counts, and players of other factions are ignored.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }

            // Players without a faction are skipped before the more costly zone check.
            Faction faction = data.getFaction(player.getUUID()).orElse(null);
            if (faction == null || !isInsideCaptureZone(player, war.territoryId(), captureBounds)) {
                continue;
            }

            if (faction == attackingFaction) {
                attackerCount++;
            } else if (faction == defendingFaction) {
                defenderCount++;
            }
        }

        if (attackerCount > defenderCount) {
            // merge inserts 1 when the key is missing and otherwise adds 1, so progress counts the
            // ticks in which attackers led.
            int progress = ATTACKER_CAPTURE_TICKS.merge(war.territoryId(), 1, Integer::sum);
            // Seconds are turned into ticks at 20 per second. For example, 60 seconds needs 1200
            // ticks in which attackers lead, though not always in a row, because decay may take
            // some ticks back.
            int neededTicks = rules.attackerCaptureSeconds() * 20;
            if (progress >= neededTicks) {
                ATTACKER_CAPTURE_TICKS.remove(war.territoryId());
                // Victory is written to the saved data before the refresh and the announcements,
                // so anything they read there already reflects the result.
                data.resolveWarVictory(war.territoryId(), war.attackingTeam());
                refreshPlayersInTerritory(server, war.territoryId());
                announceBattleResultInTerritory(server, data, war, true);
                broadcastWarResult(server, war.attackingTeam(), war.territoryId(), true);
            }
            // Returning here keeps the decay branch from running on a tick where attackers lead.
            return;
        }

        // Zero attackers with zero defenders also decays, so an empty zone slowly loses progress.
        // For example, progress of 300 goes back to nothing 300 ticks after attackers leave and
        // stay away.
        if (attackerCount < defenderCount || attackerCount == 0) {
            ATTACKER_CAPTURE_TICKS.compute(war.territoryId(), (territoryId, value) -> {
                if (value == null || value <= 0) {
                    // Returning null from compute removes the entry, which keeps a missing key as
                    // the only form of zero progress.
                    return null;
                }
                int next = value - 1;
                return next > 0 ? next : null;
            });
        }
    }

    /**
     * A player counts only when standing in the overworld in a claimable chunk of this territory,
     * inside the central 2x2 chunks, and under open sky, so hiding beneath cover does not count.
     */
    private static boolean isInsideCaptureZone(ServerPlayer player, TerritoryId territoryId, CaptureChunkBounds captureBounds) {
        // The territory lookup uses only chunk coordinates, so the dimension check on the next
        // line is what limits counting to the overworld.
        TerritoryInfo info = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
        if (!ServerLevel.OVERWORLD.equals(player.level().dimension()) || info.territoryType() != TerritoryType.CLAIMABLE || info.territoryId().filter(territoryId::equals).isEmpty()) {
            return false;
        }
        int chunkX = player.chunkPosition().x;
        int chunkZ = player.chunkPosition().z;
        if (chunkX < captureBounds.minChunkX() || chunkX > captureBounds.maxChunkX()
                || chunkZ < captureBounds.minChunkZ() || chunkZ > captureBounds.maxChunkZ()) {
            return false;
        }
        // Checks sky access at the block above the player's feet position, roughly head height.
        return player.level().canSeeSky(player.blockPosition().above());
    }

    // The capture zone is a 2x2 chunk area starting four chunks in from the territory's minimum corner.
    private static CaptureChunkBounds getCentralCaptureBounds(TerritoryId territoryId) {
        TerritoryBounds bounds = TerritoryMap.getBounds(territoryId);
        // With a territory whose minimum chunk is (10, -20), the zone covers chunk X 14 to 15 and
        // chunk Z -16 to -15. Both ranges are inclusive.
        int centerMinChunkX = bounds.minChunkX() + 4;
        int centerMinChunkZ = bounds.minChunkZ() + 4;
        return new CaptureChunkBounds(
                centerMinChunkX,
                centerMinChunkX + 1,
                centerMinChunkZ,
                centerMinChunkZ + 1
        );
    }

    /**
     * Matches players by exact team, unlike capture counting, which goes by faction. Members of
     * the two factions on other teams get no message.
     */
    private static void notifyTeams(MinecraftServer server, FactionWarSavedData data, TerritoryWar war, Component message) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            TeamId team = data.getTeam(player.getUUID()).orElse(null);
            if (team != null && (team.equals(war.attackingTeam()) || team.equals(war.defendingTeam()))) {
                player.sendSystemMessage(message);
            }
        }
    }

    /**
     * Sent to every online player, not only the teams involved. On a timeout the winning team
     * passed in is the defending team. The false argument asks for a chat message rather than an
     * action-bar overlay.
     */
    private static void broadcastWarResult(MinecraftServer server, TeamId winningTeam, TerritoryId territoryId, boolean attackerVictory) {
        FactionWarSavedData data = FactionWarSavedData.get(server);
        Component message = Component.translatable(
                attackerVictory ? "factionwar.war.broadcast.attacker_victory" : "factionwar.war.broadcast.defender_victory",
                winningTeam.faction().getDisplayName(),
                Component.literal(winningTeam.name()),
                Component.literal(data.getTerritoryDisplayName(territoryId))
        );
        server.getPlayerList().broadcastSystemMessage(message, false);
    }

    /**
     * Any player whose current chunk maps to the war's claimable territory gets the title and
     * horn, whatever their faction or team.
     */
    private static void announceBattleStartInTerritory(MinecraftServer server, FactionWarSavedData data, TerritoryWar war) {
        Component title = Component.translatable(
                "factionwar.war.start_alert.title",
                data.getTerritoryDisplayName(war.territoryId())
        ).withStyle(ChatFormatting.GOLD);
        Component subtitle = Component.translatable(
                "factionwar.war.start_alert.subtitle"
        ).withStyle(ChatFormatting.YELLOW);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            TerritoryInfo info = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
            if (info.territoryType() != TerritoryType.CLAIMABLE || info.territoryId().filter(war.territoryId()::equals).isEmpty()) {
                continue;
            }

            // Title timing in ticks: 10 to fade in, 50 to stay and 15 to fade out. It is sent
            // before the text packets that it applies to.
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 15));
            player.connection.send(new ClientboundSetTitleTextPacket(title));
            player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
            player.playNotifySound(SoundEvents.RAID_HORN.value(), SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    /**
     * Reaches the same players as the start alert, chosen by their current chunk. Titles, colours
     * and sounds differ by outcome, and the title shows a little longer, 10, 60 and 18 ticks.
     */
    private static void announceBattleResultInTerritory(MinecraftServer server, FactionWarSavedData data, TerritoryWar war, boolean attackerVictory) {
        Component title = Component.translatable(
                attackerVictory ? "factionwar.war.result_alert.attacker_title" : "factionwar.war.result_alert.defender_title"
        ).withStyle(attackerVictory ? ChatFormatting.RED : ChatFormatting.GREEN);
        Component subtitle = Component.translatable(
                attackerVictory ? "factionwar.war.result_alert.attacker_subtitle" : "factionwar.war.result_alert.defender_subtitle",
                data.getTerritoryDisplayName(war.territoryId())
        ).withStyle(attackerVictory ? ChatFormatting.GOLD : ChatFormatting.AQUA);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            TerritoryInfo info = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
            if (info.territoryType() != TerritoryType.CLAIMABLE || info.territoryId().filter(war.territoryId()::equals).isEmpty()) {
                continue;
            }

            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 60, 18));
            player.connection.send(new ClientboundSetTitleTextPacket(title));
            player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
            if (attackerVictory) {
                player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.MASTER, 0.95F, 0.9F);
            } else {
                player.playNotifySound(SoundEvents.BELL_RESONATE, SoundSource.MASTER, 0.9F, 0.85F);
            }
        }
    }

    private static String formatHour(int hour) {
        // floorMod keeps the hour in 0 to 23 even for out-of-range input: 25 gives "01:00" and -1
        // gives "23:00".
        return "%02d:00".formatted(Math.floorMod(hour, 24));
    }

    /**
     * Returns 0 when the territory has no recorded progress.
     */
    public static int getCaptureTicks(TerritoryId territoryId) {
        return ATTACKER_CAPTURE_TICKS.getOrDefault(territoryId, 0);
    }

    /**
     * Repeats the zone count from tickCaptureProgress without changing any state. It pairs the
     * count with the current progress so callers can show the capture state between ticks.
     */
    public static CaptureStatus getCaptureStatus(MinecraftServer server, FactionWarSavedData data, TerritoryWar war) {
        CaptureChunkBounds captureBounds = getCentralCaptureBounds(war.territoryId());
        Faction attackingFaction = war.attackingTeam().faction();
        Faction defendingFaction = war.defendingTeam().faction();
        int attackerCount = 0;
        int defenderCount = 0;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }

            Faction faction = data.getFaction(player.getUUID()).orElse(null);
            if (faction == null || !isInsideCaptureZone(player, war.territoryId(), captureBounds)) {
                continue;
            }

            if (faction == attackingFaction) {
                attackerCount++;
            } else if (faction == defendingFaction) {
                defenderCount++;
            }
        }

        return new CaptureStatus(attackerCount, defenderCount, ATTACKER_CAPTURE_TICKS.getOrDefault(war.territoryId(), 0));
    }

    /**
     * After a capture, players standing in the territory are sent fresh territory screen data by
     * chunk position alone.
     */
    private static void refreshPlayersInTerritory(MinecraftServer server, TerritoryId territoryId) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            TerritoryInfo info = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
            if (info.territoryType() == TerritoryType.CLAIMABLE && info.territoryId().filter(territoryId::equals).isPresent()) {
                TerritoryPayloadHandler.sendTerritoryScreenData(player);
            }
        }
    }

    /**
     * Draws the war's capture zone for everyone near it in the level. It builds a central particle
     * column, corner columns, border particles every 4 blocks, dust edges every 2 blocks and a
     * dust grid inside the area. Flame and reddish dust mark an active war, and glow, end rod and
     * aqua-green dust mark a scheduled one. Heights come from the surface heightmap at each point,
     * so the outline follows the terrain.
     */
    private static void spawnWarCaptureZoneParticles(ServerLevel level, TerritoryId territoryId, boolean activeWar) {
        CaptureChunkBounds bounds = getCentralCaptureBounds(territoryId);
        // Chunk coordinates become inclusive block bounds. Chunks 14 to 15 give blocks 224 to 255,
        // and the centre is (224 + 255) / 2 = 239.
        int minBlockX = bounds.minChunkX() << 4;
        int maxBlockX = ((bounds.maxChunkX() + 1) << 4) - 1;
        int minBlockZ = bounds.minChunkZ() << 4;
        int maxBlockZ = ((bounds.maxChunkZ() + 1) << 4) - 1;
        int centerX = (minBlockX + maxBlockX) / 2;
        int centerZ = (minBlockZ + maxBlockZ) / 2;
        // Ten bursts stacked 2.5 blocks apart, from 1 block above the centre surface up to 23.5
        // blocks.
        for (int i = 0; i < 10; i++) {
            double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ) + 1.0D + i * 2.5D;
            level.sendParticles(
                    activeWar ? ParticleTypes.FLAME : ParticleTypes.GLOW,
                    centerX + 0.5D,
                    y,
                    centerZ + 0.5D,
                    activeWar ? 8 : 5,
                    0.45D,
                    0.6D,
                    0.45D,
                    activeWar ? 0.02D : 0.01D
            );
        }

        // The edge loops below step from the minimum coordinate and miss the far edge for a
        // 32-block zone. For example, stepping by 4 from 224 ends at 252, so the corner columns
        // are what mark the maximum corners.
        drawCornerColumns(level, minBlockX, maxBlockX, minBlockZ, maxBlockZ, activeWar, false, null);

        for (int x = minBlockX; x <= maxBlockX; x += 4) {
            double topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, minBlockZ) + 0.5D;
            double bottomY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, maxBlockZ) + 0.5D;
            level.sendParticles(
                    activeWar ? ParticleTypes.FLAME : ParticleTypes.END_ROD,
                    x + 0.5D,
                    topY,
                    minBlockZ + 0.5D,
                    5,
                    0.0D,
                    0.28D,
                    0.0D,
                    0.0D
            );
            level.sendParticles(
                    activeWar ? ParticleTypes.FLAME : ParticleTypes.END_ROD,
                    x + 0.5D,
                    bottomY,
                    maxBlockZ + 0.5D,
                    5,
                    0.0D,
                    0.28D,
                    0.0D,
                    0.0D
            );
            // Active wars add a smaller soul-fire burst one block above each border point.
            if (activeWar) {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x + 0.5D, topY + 1.0D, minBlockZ + 0.5D, 2, 0.0D, 0.1D, 0.0D, 0.0D);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x + 0.5D, bottomY + 1.0D, maxBlockZ + 0.5D, 2, 0.0D, 0.1D, 0.0D, 0.0D);
            }
        }
        for (int z = minBlockZ; z <= maxBlockZ; z += 4) {
            double leftY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, minBlockX, z) + 0.5D;
            double rightY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, maxBlockX, z) + 0.5D;
            level.sendParticles(
                    activeWar ? ParticleTypes.FLAME : ParticleTypes.END_ROD,
                    minBlockX + 0.5D,
                    leftY,
                    z + 0.5D,
                    5,
                    0.0D,
                    0.28D,
                    0.0D,
                    0.0D
            );
            level.sendParticles(
                    activeWar ? ParticleTypes.FLAME : ParticleTypes.END_ROD,
                    maxBlockX + 0.5D,
                    rightY,
                    z + 0.5D,
                    5,
                    0.0D,
                    0.28D,
                    0.0D,
                    0.0D
            );
            if (activeWar) {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, minBlockX + 0.5D, leftY + 1.0D, z + 0.5D, 2, 0.0D, 0.1D, 0.0D, 0.0D);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, maxBlockX + 0.5D, rightY + 1.0D, z + 0.5D, 2, 0.0D, 0.1D, 0.0D, 0.0D);
            }
        }

        // Dust colour is RGB in the 0 to 1 range followed by particle scale, larger while the war
        // is active.
        DustParticleOptions edgeParticle = new DustParticleOptions(
                activeWar ? new Vector3f(1.0F, 0.35F, 0.20F) : new Vector3f(0.40F, 1.0F, 0.82F),
                activeWar ? 1.25F : 0.9F
        );
        DustParticleOptions gridParticle = new DustParticleOptions(
                activeWar ? new Vector3f(1.0F, 0.55F, 0.25F) : new Vector3f(0.55F, 1.0F, 0.88F),
                activeWar ? 0.8F : 0.65F
        );

        // Stepping by 2 places 16 dust points along each edge of a 32-block zone, from 224 to 254.
        for (int x = minBlockX; x <= maxBlockX; x += 2) {
            double topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, minBlockZ) + 0.15D;
            double bottomY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, maxBlockZ) + 0.15D;
            level.sendParticles(edgeParticle, x + 0.5D, topY, minBlockZ + 0.5D, 2, 0.0D, 0.03D, 0.0D, 0.0D);
            level.sendParticles(edgeParticle, x + 0.5D, bottomY, maxBlockZ + 0.5D, 2, 0.0D, 0.03D, 0.0D, 0.0D);
        }
        for (int z = minBlockZ; z <= maxBlockZ; z += 2) {
            double leftY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, minBlockX, z) + 0.15D;
            double rightY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, maxBlockX, z) + 0.15D;
            level.sendParticles(edgeParticle, minBlockX + 0.5D, leftY, z + 0.5D, 2, 0.0D, 0.03D, 0.0D, 0.0D);
            level.sendParticles(edgeParticle, maxBlockX + 0.5D, rightY, z + 0.5D, 2, 0.0D, 0.03D, 0.0D, 0.0D);
        }

        // The grid starts 2 blocks in from each edge and steps by 4. For blocks 224 to 255 that
        // gives x and z of 226 to 250, so 7 by 7, or 49, points.
        for (int x = minBlockX + 2; x <= maxBlockX - 2; x += 4) {
            for (int z = minBlockZ + 2; z <= maxBlockZ - 2; z += 4) {
                double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 0.1D;
                level.sendParticles(gridParticle, x + 0.5D, y, z + 0.5D, 1, 0.12D, 0.02D, 0.12D, 0.0D);
            }
        }
    }

    /**
     * Picks players in the overworld who have a team and stand in a claimable territory that their
     * team's claim owns and that has no war. Spectators are skipped. Territories at war are
     * skipped because the shared war particles already outline them.
     */
    private static void showOwnedTerritoryCaptureMarkers(MinecraftServer server, ServerLevel level, FactionWarSavedData data) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator() || player.level() != level) {
                continue;
            }

            TeamId playerTeam = data.getTeam(player.getUUID()).orElse(null);
            if (playerTeam == null) {
                continue;
            }

            TerritoryInfo info = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
            if (info.territoryType() != TerritoryType.CLAIMABLE) {
                continue;
            }

            TerritoryId territoryId = info.territoryId().orElse(null);
            if (territoryId == null) {
                continue;
            }

            if (data.getTerritoryWar(territoryId).isPresent()) {
                continue;
            }

            if (data.getTerritoryClaim(territoryId)
                    .filter(claim -> claim.owningTeam().equals(playerTeam))
                    .isEmpty()) {
                continue;
            }

            // Each qualifying player gets their own copy, so two teammates in the same territory
            // each trigger a full marker.
            spawnOwnedCaptureMarkerForPlayer(level, player, territoryId);
        }
    }

    /**
     * Draws a lighter outline that only the given player receives. It uses a glow column and
     * end-rod corner columns with green dust edges every 3 blocks, and no grid or border flames.
     */
    private static void spawnOwnedCaptureMarkerForPlayer(ServerLevel level, ServerPlayer player, TerritoryId territoryId) {
        CaptureChunkBounds bounds = getCentralCaptureBounds(territoryId);
        int minBlockX = bounds.minChunkX() << 4;
        int maxBlockX = ((bounds.maxChunkX() + 1) << 4) - 1;
        int minBlockZ = bounds.minChunkZ() << 4;
        int maxBlockZ = ((bounds.maxChunkZ() + 1) << 4) - 1;
        int centerX = (minBlockX + maxBlockX) / 2;
        int centerZ = (minBlockZ + maxBlockZ) / 2;

        // Six glow bursts 2 blocks apart, from 1 to 11 blocks above the centre surface.
        for (int i = 0; i < 6; i++) {
            double y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centerX, centerZ) + 1.0D + i * 2.0D;
            level.sendParticles(player, ParticleTypes.GLOW, true, centerX + 0.5D, y, centerZ + 0.5D, 5, 0.35D, 0.35D, 0.35D, 0.0D);
        }

        DustParticleOptions edgeParticle = new DustParticleOptions(
                new Vector3f(0.45F, 1.0F, 0.75F),
                0.95F
        );

        drawCornerColumns(level, minBlockX, maxBlockX, minBlockZ, maxBlockZ, false, true, player);

        // Stepping by 3 from 224 gives 11 points per edge, ending at 254.
        for (int x = minBlockX; x <= maxBlockX; x += 3) {
            double topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, minBlockZ) + 0.15D;
            double bottomY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, maxBlockZ) + 0.15D;
            level.sendParticles(player, edgeParticle, true, x + 0.5D, topY, minBlockZ + 0.5D, 2, 0.0D, 0.03D, 0.0D, 0.0D);
            level.sendParticles(player, edgeParticle, true, x + 0.5D, bottomY, maxBlockZ + 0.5D, 2, 0.0D, 0.03D, 0.0D, 0.0D);
        }
        for (int z = minBlockZ; z <= maxBlockZ; z += 3) {
            double leftY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, minBlockX, z) + 0.15D;
            double rightY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, maxBlockX, z) + 0.15D;
            level.sendParticles(player, edgeParticle, true, minBlockX + 0.5D, leftY, z + 0.5D, 2, 0.0D, 0.03D, 0.0D, 0.0D);
            level.sendParticles(player, edgeParticle, true, maxBlockX + 0.5D, rightY, z + 0.5D, 2, 0.0D, 0.03D, 0.0D, 0.0D);
        }
    }

    /**
     * Draws eight stacked bursts, 1.6 blocks apart, at each of the zone's four corner blocks. They
     * start 0.6 above the surface and reach 11.8 above it. The bursts go only to the given player
     * when playerOnly is set and a player is passed, and otherwise to everyone near them in the
     * level.
     */
    private static void drawCornerColumns(
            ServerLevel level,
            int minBlockX,
            int maxBlockX,
            int minBlockZ,
            int maxBlockZ,
            boolean activeWar,
            boolean playerOnly,
            ServerPlayer player
    ) {
        int[][] corners = new int[][]{
                {minBlockX, minBlockZ},
                {minBlockX, maxBlockZ},
                {maxBlockX, minBlockZ},
                {maxBlockX, maxBlockZ}
        };

        for (int[] corner : corners) {
            int x = corner[0];
            int z = corner[1];
            double startY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 0.6D;
            for (int i = 0; i < 8; i++) {
                double y = startY + i * 1.6D;
                // A null player falls through to the level-wide send even when playerOnly is true.
                if (playerOnly && player != null) {
                    level.sendParticles(
                            player,
                            activeWar ? ParticleTypes.FLAME : ParticleTypes.END_ROD,
                            true,
                            x + 0.5D,
                            y,
                            z + 0.5D,
                            activeWar ? 4 : 3,
                            0.12D,
                            0.20D,
                            0.12D,
                            0.0D
                    );
                } else {
                    level.sendParticles(
                            activeWar ? ParticleTypes.FLAME : ParticleTypes.END_ROD,
                            x + 0.5D,
                            y,
                            z + 0.5D,
                            activeWar ? 4 : 3,
                            0.12D,
                            0.20D,
                            0.12D,
                            0.0D
                    );
                }
            }
        }
    }

    /**
     * Chunk ranges with both ends inclusive, as made by getCentralCaptureBounds.
     */
    private record CaptureChunkBounds(int minChunkX, int maxChunkX, int minChunkZ, int maxChunkZ) {
    }

    /**
     * A snapshot of counts in the capture zone plus the territory's current progress in ticks,
     * returned by getCaptureStatus.
     */
    public record CaptureStatus(int attackerCount, int defenderCount, int captureTicks) {
    }
}
