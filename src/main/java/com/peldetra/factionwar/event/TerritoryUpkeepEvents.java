/*
 * Charges territory upkeep once per calendar day in the system time zone, driven by the server
 * tick. Each claimed territory's cost is paid by its owning team, and any territory whose payment
 * fails is passed to the saved data's failure handling. The date of the last run is stored in the
 * saved data, so a restart on the same day does not charge again.
 */
package com.peldetra.factionwar.event;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.TerritoryClaim;

import java.time.LocalDate;
import java.time.ZoneId;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber
public final class TerritoryUpkeepEvents {
    private TerritoryUpkeepEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.getLevel(ServerLevel.OVERWORLD);
        // The check runs only on overworld game times divisible by 20, such as 0, 20 and 40, and a
        // missing overworld skips the tick.
        if (overworld == null || overworld.getGameTime() % 20L != 0L) {
            return;
        }

        FactionWarSavedData data = FactionWarSavedData.get(server);
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        // On first use the date is recorded without charging anyone, so the first upkeep run falls
        // on the following day.
        if (data.shouldInitializeTerritoryUpkeepDate()) {
            data.markTerritoryUpkeepProcessed(today);
            return;
        }

        if (data.hasProcessedTerritoryUpkeepFor(today)) {
            return;
        }

        for (TerritoryClaim claim : data.getAllTerritoryClaims()) {
            int upkeepCost = data.getTerritoryUpkeepCost(claim.territoryId());
            if (!data.payTeamTerritoryUpkeep(claim.owningTeam(), claim.territoryId(), upkeepCost)) {
                data.resolveTerritoryUpkeepFailure(claim.territoryId());
            }
        }
        data.markTerritoryUpkeepProcessed(today);
    }
}
