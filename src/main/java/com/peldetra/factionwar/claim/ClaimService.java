/*
 * Handles a player's attempt to claim the territory under them, with checks in a fixed order: the
 * chunk must be claimable, the player must have a team, the territory must be unowned, and the
 * player must be able to pay. Each failed check returns a non-success ClaimResult carrying a
 * translatable error key and stops there. The claim is recorded only after the withdrawal
 * succeeds, so a failed payment leaves claim state untouched.
 */
package com.peldetra.factionwar.claim;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;
import com.peldetra.factionwar.world.TerritoryType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ClaimService {

    private ClaimService() {
    }

    public static ClaimResult claimCurrentTerritory(ServerPlayer player, FactionWarSavedData data) {
        // The lookup takes chunk coordinates, not block coordinates.
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
        if (territoryInfo.territoryType() != TerritoryType.CLAIMABLE) {
            return new ClaimResult(false, Component.translatable("factionwar.claim.error.not_claimable_here"));
        }

        TeamId owningTeam = data.getTeam(player.getUUID()).orElse(null);
        if (owningTeam == null) {
            return new ClaimResult(false, Component.translatable("factionwar.claim.error.team_required"));
        }

        // Throws if a CLAIMABLE territory carries no id, so the type check above must run first.
        TerritoryId territoryId = territoryInfo.territoryId().orElseThrow();
        TerritoryClaim existingClaim = data.getTerritoryClaim(territoryId).orElse(null);
        if (existingClaim != null) {
            // Owned territory is checked from most to least specific: own team, then same faction,
            // then enemy. All three cases fail, so an owned territory is never taken over here.
            if (existingClaim.owningTeam().equals(owningTeam)) {
                return new ClaimResult(false, Component.translatable("factionwar.claim.error.already_owned_by_team"));
            }

            if (existingClaim.owningFaction() == owningTeam.faction()) {
                return new ClaimResult(false, Component.translatable("factionwar.claim.error.owned_by_friendly_team"));
            }

            return new ClaimResult(false, Component.translatable("factionwar.claim.error.owned_by_enemy"));
        }

        // tryWithdraw checks and deducts in one call. On false, the error shows the required
        // amount next to the balance the player still has.
        int requiredAmount = data.getTerritoryClaimCost(player.server, territoryId);
        if (!data.tryWithdraw(player.getUUID(), requiredAmount)) {
            return new ClaimResult(
                    false,
                    Component.translatable(
                            "factionwar.claim.error.insufficient_funds",
                            requiredAmount,
                            data.getBalance(player.getUUID())
                    )
            );
        }

        // The claim is written after payment, and the balance is read afterwards, so the success
        // message reports the post-payment balance.
        data.claimTerritory(territoryId, owningTeam);
        String territoryName = data.getTerritoryDisplayName(territoryId);
        return new ClaimResult(
                true,
                Component.translatable(
                        "factionwar.claim.success.claimed",
                        territoryName,
                        owningTeam.name(),
                        requiredAmount,
                        data.getBalance(player.getUUID())
                )
        );
    }
}
