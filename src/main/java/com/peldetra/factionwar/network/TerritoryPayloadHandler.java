/*
 * Server-side handlers for the territory screen, war declaration, war HUD and world map requests.
 * Each handler reads the saved faction war data and the player's current chunk, works out what the
 * player may do, and answers with a payload for the client. Declaring war takes two steps: a
 * preview request computes and stores a WarDeclarationPreview per player, and a later declare
 * request consumes that stored preview, so the preview must come first. Claim and declare requests
 * reply with a chat message and then resend the territory screen data so that the open screen
 * shows the new state.
 */
package com.peldetra.factionwar.network;

import com.peldetra.factionwar.claim.ClaimResult;
import com.peldetra.factionwar.claim.ClaimService;
import com.peldetra.factionwar.config.WarRuleJsonConfig;
import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.event.TerritoryWarBattleEvents;
import com.peldetra.factionwar.war.WarDeclarationPreview;
import com.peldetra.factionwar.war.WarResult;
import com.peldetra.factionwar.war.WarService;
import com.peldetra.factionwar.world.TeamId;
import com.peldetra.factionwar.world.TerritoryClaim;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;
import com.peldetra.factionwar.world.TerritoryType;
import com.peldetra.factionwar.world.TerritoryWar;
import com.peldetra.factionwar.world.TerritoryWarPhase;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TerritoryPayloadHandler {
    /**
     * Holds the latest preview per player UUID between the preview and declare requests. A
     * successful preview replaces any earlier one, a failed preview clears it, and a declaration
     * removes it.
     */
    private static final Map<UUID, WarDeclarationPreview> PENDING_WAR_PREVIEWS = new HashMap<>();

    private TerritoryPayloadHandler() {
    }

    public static void handleScreenDataRequest(RequestTerritoryScreenDataPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        GuiActionLogger.info(player, "territory.open");
        sendTerritoryScreenData(player);
    }

    public static void sendTerritoryScreenData(ServerPlayer player) {
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // The player's chunk coordinates decide which territory and type the screen describes.
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
        String territoryId = territoryInfo.territoryId().map(TerritoryId::asString).orElse("-");
        String territoryName = territoryInfo.territoryId().map(data::getTerritoryDisplayName).orElse("-");
        String ownerFaction = "";
        String ownerTeam = "-";
        int balance = data.getBalance(player.getUUID());
        // Claim cost is looked up only when the chunk belongs to a territory; otherwise it is 0.
        int claimCost = territoryInfo.territoryId()
                .map(id -> data.getTerritoryClaimCost(player.server, id))
                .orElse(0);
        int warCost = 0;
        boolean canClaim = false;
        boolean canDeclareWar = false;
        // The default war info marks no war, with placeholder names and a defense hour of -1. It
        // is replaced only when a claimed territory has a war.
        TerritoryScreenDataPayload.WarInfo warInfo = new TerritoryScreenDataPayload.WarInfo(false, "", "-", "", "-", -1);
        String statusKey;

        if (territoryInfo.territoryType() != TerritoryType.CLAIMABLE) {
            // Non-claimable territories get only a status key: both action flags stay false and
            // warCost stays 0.
            statusKey = switch (territoryInfo.territoryType()) {
                case SAFE_ZONE -> "factionwar.gui.territory.status.safe_zone";
                case NEUTRAL_HUB -> "factionwar.gui.territory.status.neutral_hub";
                case OUT_OF_BOUNDS -> "factionwar.gui.territory.status.out_of_bounds";
                case WILDERNESS -> "factionwar.gui.territory.status.wilderness";
                // Not reached here because this branch excludes CLAIMABLE, but a switch expression
                // without a default must name every constant.
                case CLAIMABLE -> "";
            };
        } else {
            TerritoryClaim claim = territoryInfo.territoryId()
                    .flatMap(data::getTerritoryClaim)
                    .orElse(null);
            TeamId playerTeam = data.getTeam(player.getUUID()).orElse(null);
            // A claimable territory is expected to have an id; if it has none, orElseThrow throws
            // NoSuchElementException.
            TerritoryId claimableTerritoryId = territoryInfo.territoryId().orElseThrow();
            TerritoryWar war = data.getTerritoryWar(claimableTerritoryId).orElse(null);

            // For unclaimed land, team membership is checked before funds, so a teamless player
            // sees team_required even when short of money.
            if (claim == null) {
                if (playerTeam == null) {
                    statusKey = "factionwar.gui.territory.status.team_required";
                } else if (balance < claimCost) {
                    statusKey = "factionwar.gui.territory.status.insufficient_funds";
                } else {
                    canClaim = true;
                    statusKey = "factionwar.gui.territory.status.can_claim";
                }
            } else {
                ownerFaction = claim.owningFaction().getTranslationKey();
                ownerTeam = claim.owningTeam().name();
                // War details are filled in for any claimed territory that has a war, even when
                // the status below reports ownership instead of war_active.
                if (war != null) {
                    warInfo = new TerritoryScreenDataPayload.WarInfo(
                            true,
                            war.attackingTeam().faction().getTranslationKey(),
                            war.attackingTeam().name(),
                            war.defendingTeam().faction().getTranslationKey(),
                            war.defendingTeam().name(),
                            war.defenseHour()
                    );
                }

                // Order matters: ownership by the player's own team wins, then any team of the
                // same faction, then an ongoing war. War cost is computed only after all three
                // checks fail.
                if (playerTeam != null && claim.owningTeam().equals(playerTeam)) {
                    statusKey = "factionwar.gui.territory.status.owned_by_you";
                } else if (playerTeam != null && claim.owningFaction() == playerTeam.faction()) {
                    statusKey = "factionwar.gui.territory.status.owned_by_friendly_team";
                } else if (war != null) {
                    statusKey = "factionwar.gui.territory.status.war_active";
                } else {
                    // War cost is the claim cost plus 1.5 times the defense deposit, rounded up.
                    // With a claim cost of 100 and a deposit of 25 that is 100 + ceil(37.5) = 138.
                    warCost = data.getTerritoryClaimCost(player.server, claimableTerritoryId)
                            + (int) Math.ceil(data.getTerritorySettings(claimableTerritoryId).defenseDeposit() * 1.5D);
                    // The team is checked after the cost is computed, so warCost is still sent to
                    // teamless players.
                    if (playerTeam == null) {
                        statusKey = "factionwar.gui.territory.status.team_required";
                    } else if (balance < warCost) {
                        statusKey = "factionwar.gui.territory.status.insufficient_war_funds";
                    } else {
                        canDeclareWar = true;
                        statusKey = "factionwar.gui.territory.status.occupied";
                    }
                }
            }
        }

        // Every branch ends here with one payload; the territory type is sent by its enum name.
        PacketDistributor.sendToPlayer(player, new TerritoryScreenDataPayload(
                territoryInfo.territoryType().name(),
                territoryId,
                territoryName,
                new TerritoryScreenDataPayload.OwnerInfo(ownerFaction, ownerTeam),
                new TerritoryScreenDataPayload.EconomyInfo(balance, claimCost, warCost),
                new TerritoryScreenDataPayload.ActionInfo(canClaim, canDeclareWar, statusKey),
                warInfo
        ));
    }

    public static void handleClaimRequest(ClaimTerritoryPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        ClaimResult result = ClaimService.claimCurrentTerritory(player, data);
        // Logs either success or the rendered text of the failure message.
        GuiActionLogger.info(player, "territory.claim", result.success() ? "success" : result.message().getString());
        player.sendSystemMessage(result.message());
        // Resends the screen data through the request handler, which also logs a territory.open
        // entry.
        handleScreenDataRequest(RequestTerritoryScreenDataPayload.INSTANCE, context);
    }

    public static void handleWarPreviewRequest(RequestWarDeclarationPreviewPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        GuiActionLogger.info(player, "war.preview");

        try {
            // previewWarDeclaration signals refusal with IllegalStateException, whose message is
            // mapped to a translation key below.
            WarDeclarationPreview preview = WarService.previewWarDeclaration(player, data);
            // Stored before sending, so a declare request that follows uses exactly the values
            // shown to the player.
            PENDING_WAR_PREVIEWS.put(player.getUUID(), preview);
            GuiActionLogger.info(player, "war.preview.result", preview.territoryId().asString());
            PacketDistributor.sendToPlayer(player, new WarDeclarationPreviewPayload(
                    preview.territoryId().asString(),
                    preview.defendingTeam().name(),
                    new WarDeclarationPreviewPayload.TimingInfo(
                            preview.defenseWindowStartHour(),
                            preview.defenseWindowEndHour(),
                            preview.defenseHour()
                    ),
                    preview.warCost(),
                    true,
                    "factionwar.gui.war_confirm.status.ready"
            ));
        } catch (IllegalStateException exception) {
            // A failed preview drops any older stored preview, so a later declare request cannot
            // act on stale data.
            PENDING_WAR_PREVIEWS.remove(player.getUUID());
            GuiActionLogger.warn(player, "war.preview.failed", exception.getMessage());
            PacketDistributor.sendToPlayer(player, new WarDeclarationPreviewPayload(
                    "-",
                    "-",
                    new WarDeclarationPreviewPayload.TimingInfo(-1, -1, -1),
                    0,
                    false,
                    mapWarPreviewError(exception.getMessage())
            ));
        }
    }

    public static void handleDeclareWarRequest(DeclareWarPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // Removing the preview makes each one good for a single declaration; a second declare
        // without a new preview gets preview_missing.
        WarDeclarationPreview preview = PENDING_WAR_PREVIEWS.remove(player.getUUID());
        WarResult result;
        if (preview == null) {
            result = new WarResult(false, Component.translatable("factionwar.gui.war_confirm.status.preview_missing"));
        } else {
            result = WarService.declareWar(player, data, preview);
        }
        GuiActionLogger.info(player, "war.declare", result.success() ? "success" : result.message().getString());
        player.sendSystemMessage(result.message());
        handleScreenDataRequest(RequestTerritoryScreenDataPayload.INSTANCE, context);
    }

    public static void handleWarHudRequest(RequestWarHudPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(player.chunkPosition().x, player.chunkPosition().z);
        TerritoryId territoryId = territoryInfo.territoryId().orElse(null);
        // The claim and war are looked up only inside a territory; outside one, both stay null.
        TerritoryClaim claim = territoryId == null ? null : data.getTerritoryClaim(territoryId).orElse(null);
        TerritoryWar war = territoryId == null ? null : data.getTerritoryWar(territoryId).orElse(null);
        TeamId playerTeam = data.getTeam(player.getUUID()).orElse(null);

        String territoryType = territoryInfo.territoryType().name();
        String territoryIdValue = territoryId == null ? "-" : territoryId.asString();
        // Without a territory id, the name falls back to the translated type; for example, type
        // WILDERNESS reads the key factionwar.territory.type.wilderness.
        String territoryName = territoryId == null
                ? Component.translatable("factionwar.territory.type." + territoryType.toLowerCase(Locale.ROOT)).getString()
                : data.getTerritoryDisplayName(territoryId);
        String ownerFaction = claim == null ? "" : claim.owningFaction().getTranslationKey();
        String ownerTeam = claim == null ? "" : claim.owningTeam().name();

        if (war == null) {
            // With no war, the role is VIEW and every count and timer is 0. The first field is
            // false only when the player is out of bounds.
            PacketDistributor.sendToPlayer(player, new WarHudPayload(
                    territoryInfo.territoryType() != TerritoryType.OUT_OF_BOUNDS,
                    territoryIdValue,
                    territoryName,
                    territoryType,
                    ownerFaction,
                    ownerTeam,
                    "",
                    "VIEW",
                    0,
                    0,
                    0,
                    0,
                    0,
                    territoryInfo.territoryType() == TerritoryType.CLAIMABLE ? 2 : 0
            ));
            return;
        }

        WarRuleJsonConfig.Rules rules = WarRuleJsonConfig.get(player.server);
        TerritoryWarBattleEvents.CaptureStatus captureStatus = TerritoryWarBattleEvents.getCaptureStatus(player.server, data, war);
        // Capture progress is sent in whole seconds at 20 ticks per second, truncated, so 130
        // ticks become 6.
        int captureSeconds = captureStatus.captureTicks() / 20;

        // Players on neither side of the war, and players without a team, keep the VIEW role.
        String role = "VIEW";
        if (playerTeam != null) {
            if (playerTeam.equals(war.attackingTeam())) {
                role = "ATTACK";
            } else if (playerTeam.equals(war.defendingTeam())) {
                role = "DEFEND";
            }
        }

        // battleStartMillis is compared against wall-clock milliseconds, so both must use the
        // same clock.
        long now = System.currentTimeMillis();
        // During ACTIVE the timer counts down to battle start plus the configured duration; in any
        // other phase it counts down to battle start. For example, a 30 minute battle that started
        // 1,000,000 ms ago gives (1,800,000 - 1,000,000) / 1000 = 800 seconds. Negative results
        // clamp to 0.
        int battleRemainingSeconds = war.phase() == TerritoryWarPhase.ACTIVE
                ? Math.max(0, (int) (((war.battleStartMillis() + (rules.battleDurationMinutes() * 60_000L)) - now) / 1000L))
                : Math.max(0, (int) ((war.battleStartMillis() - now) / 1000L));

        PacketDistributor.sendToPlayer(player, new WarHudPayload(
                true,
                war.territoryId().asString(),
                data.getTerritoryDisplayName(war.territoryId()),
                territoryType,
                ownerFaction,
                ownerTeam,
                war.phase().name(),
                role,
                captureStatus.attackerCount(),
                captureStatus.defenderCount(),
                captureSeconds,
                rules.attackerCaptureSeconds(),
                battleRemainingSeconds,
                2
        ));
    }

    public static void handleWorldMapRequest(RequestWorldMapPayload payload, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        // Sends every stored claim with its grid position, its owning faction key and whether a
        // war exists on it.
        List<WorldMapPayload.ClaimEntry> claims = data.getAllTerritoryClaims().stream()
                .map(claim -> new WorldMapPayload.ClaimEntry(
                        claim.territoryId().gridX(),
                        claim.territoryId().gridZ(),
                        claim.owningFaction().getTranslationKey(),
                        data.getTerritoryWar(claim.territoryId()).isPresent()
                ))
                .toList();

        PacketDistributor.sendToPlayer(player, new WorldMapPayload(claims));
    }

    public static String mapWarPreviewError(String message) {
        // Matches exact exception messages. Null becomes an empty string and, like any unknown
        // message, falls through to the not-enemy-territory key.
        return switch (message == null ? "" : message) {
            case "Team required" -> "factionwar.war.error.team_required";
            case "Unclaimed territory" -> "factionwar.war.error.unclaimed";
            case "Own territory" -> "factionwar.war.error.own_territory";
            case "Friendly territory" -> "factionwar.war.error.friendly_territory";
            case "War already active" -> "factionwar.war.error.already_active";
            default -> "factionwar.war.error.not_enemy_territory";
        };
    }
}
