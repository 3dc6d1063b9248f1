/*
 * Declares wars on enemy territory in two steps. previewWarDeclaration reads the territory of the
 * chunk the player stands in, validates it against the saved data, and fixes a cost and a random
 * defense hour into a WarDeclarationPreview. declareWar with that preview re-validates, withdraws
 * the cost and records the war with a wall-clock battle start. Preview failures throw
 * IllegalStateException, while confirmation failures return an unsuccessful WarResult with a
 * translatable message.
 */
package com.peldetra.factionwar.war;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;
import com.peldetra.factionwar.world.TerritoryType;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class WarService {
    private WarService() {
    }

    /**
     * Builds a preview from the player's current position and confirms it at once, so cost and
     * defense hour are chosen and charged in one call; an IllegalStateException from the preview
     * propagates to the caller.
     */
    public static WarResult declareWar(ServerPlayer player, FactionWarSavedData data) {
        WarDeclarationPreview preview = previewWarDeclaration(player, data);
        if (preview == null) {
            return new WarResult(false, Component.translatable("factionwar.war.error.not_enemy_territory"));
        }
        return declareWar(player, data, preview);
    }

    /**
     * Checks run in a fixed order and each failure throws IllegalStateException with a short
     * reason. The player's chunk must be CLAIMABLE and the player must be on a team. The territory
     * must be claimed, but not by the player's team or faction, and no war may already exist on
     * it.
     */
    public static WarDeclarationPreview previewWarDeclaration(ServerPlayer player, FactionWarSavedData data) {
        TerritoryInfo info = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
        if (info.territoryType() != TerritoryType.CLAIMABLE) {
            throw new IllegalStateException("Not enemy territory");
        }
        TeamId attacker = data.getTeam(player.getUUID()).orElse(null);
        if (attacker == null) {
            throw new IllegalStateException("Team required");
        }
        TerritoryId territoryId = info.territoryId().orElseThrow();
        TerritoryClaim claim = data.getTerritoryClaim(territoryId).orElse(null);
        if (claim == null) {
            throw new IllegalStateException("Unclaimed territory");
        }
        if (claim.owningTeam().equals(attacker)) {
            throw new IllegalStateException("Own territory");
        }
        // This check comes after the team check, so the player's own team gets the own-territory
        // error and only other teams of the same faction reach this one.
        if (claim.owningFaction() == attacker.faction()) {
            throw new IllegalStateException("Friendly territory");
        }
        if (data.getTerritoryWar(territoryId).isPresent()) {
            throw new IllegalStateException("War already active");
        }

        FactionWarSavedData.TerritorySettings settings = data.getTerritorySettings(territoryId);
        // Cost is computed now and frozen in the preview; confirming later charges this value even
        // if the claim cost or the deposit have changed.
        int warCost = calculateWarCost(data, player.server, territoryId, settings.defenseDeposit());
        int defenseHour = pickDefenseHour(settings);
        return new WarDeclarationPreview(
                territoryId,
                attacker,
                claim.owningTeam(),
                settings.defenseStartHour(),
                settings.defenseEndHour(),
                defenseHour,
                warCost
        );
    }

    /**
     * The territory must still be held by the previewed defender with no war on it. Withdrawal
     * happens next, so a failed payment records no war; on success the war is stored with the
     * previewed cost and hour.
     */
    public static WarResult declareWar(ServerPlayer player, FactionWarSavedData data, WarDeclarationPreview preview) {
        // Re-checked because the saved data may have changed since the preview was built.
        if (data.getTerritoryWar(preview.territoryId()).isPresent()) {
            return new WarResult(false, Component.translatable("factionwar.war.error.already_active"));
        }
        // An unclaimed territory yields an empty Optional, which never equals
        // Optional.of(defender), so both a lost claim and a change of owner are rejected here.
        if (!data.getTerritoryClaim(preview.territoryId()).map(TerritoryClaim::owningTeam).equals(Optional.of(preview.defendingTeam()))) {
            return new WarResult(false, Component.translatable("factionwar.gui.war_confirm.status.preview_missing"));
        }
        if (!data.tryWithdraw(player.getUUID(), preview.warCost())) {
            return new WarResult(
                    false,
                    Component.translatable(
                            "factionwar.war.error.insufficient_funds",
                            preview.warCost(),
                            data.getBalance(player.getUUID())
                    )
            );
        }
        // Declaration time is the current wall clock, and battle start is computed now from the
        // stored hour. If that hour passes between preview and confirmation, the battle moves to
        // the next day.
        data.declareWar(preview.territoryId(), preview.attackingTeam(), preview.defendingTeam(), System.currentTimeMillis(), calculateBattleStartMillis(preview.defenseHour()), preview.defenseHour(), preview.warCost());
        return new WarResult(
                true,
                Component.translatable(
                        "factionwar.war.declared",
                        data.getTerritoryDisplayName(preview.territoryId()),
                        preview.attackingTeam().faction().getDisplayName(),
                        preview.attackingTeam().name(),
                        preview.defendingTeam().faction().getDisplayName(),
                        preview.defendingTeam().name(),
                        formatHour(preview.defenseHour()),
                        preview.warCost()
                )
        );
    }

    /**
     * Example: a claim cost of 200 with a deposit of 3 gives 200 + ceil(4.5) = 205, since the
     * deposit share is rounded up.
     */
    private static int calculateWarCost(FactionWarSavedData data, MinecraftServer server, TerritoryId territoryId, int defenseDeposit) {
        int claimCost = data.getTerritoryClaimCost(server, territoryId);
        return claimCost + (int) Math.ceil(defenseDeposit * 1.5D);
    }

    /**
     * Returns wall-clock epoch milliseconds, not game ticks.
     */
    private static long calculateBattleStartMillis(int defenseHour) {
        // Wall-clock epoch millis of the next occurrence of the defense hour in the system time zone.
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        ZonedDateTime target = now.withHour(Math.floorMod(defenseHour, 24)).withMinute(0).withSecond(0).withNano(0);
        // Example: at 14:30 with defense hour 9, the target 09:00 today is not after now, so it
        // moves to 09:00 tomorrow; at exactly 15:00:00 with hour 15 it also rolls over.
        if (!target.isAfter(now)) {
            target = target.plusDays(1);
        }
        return target.toInstant().toEpochMilli();
    }

    /**
     * Picks uniformly from the window, with both ends inclusive and wrapping past midnight.
     * Example: start 22 and end 2 give span floorMod(-20, 24) = 4, so nextInt(5) yields 22, 23, 0,
     * 1 or 2; equal start and end give that single hour.
     */
    private static int pickDefenseHour(FactionWarSavedData.TerritorySettings settings) {
        int startHour = Math.floorMod(settings.defenseStartHour(), 24);
        int endHour = Math.floorMod(settings.defenseEndHour(), 24);
        int span = Math.floorMod(endHour - startHour, 24);
        return (startHour + ThreadLocalRandom.current().nextInt(span + 1)) % 24;
    }

    private static String formatHour(int hour) {
        return "%02d:00".formatted(Math.floorMod(hour, 24));
    }
}
