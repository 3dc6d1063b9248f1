/*
 * Registers the /estate command tree and turns each subcommand into one call on
 * FactionWarSavedData for the chunk the calling player stands in. Each player handler reads the
 * chunk coordinates from the player's position, calls a single data method, and reports the result
 * as a chat message. Errors from the data layer arrive as IllegalStateException, and a per-command
 * mapping method turns their message text into a Korean reply. Handlers return 1 on success and 0
 * on failure as the Brigadier result count. An admin branch sets the base price per zone type
 * instead of acting on a chunk.
 */
package com.peldetra.factionwar.command;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TerritoryInfo;
import com.peldetra.factionwar.world.TerritoryMap;
import com.peldetra.factionwar.world.TerritoryType;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class RealEstateCommand {
    private RealEstateCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The root node requires CommandAccess::isUser, and the admin node adds isAdmin, so admin
        // subcommands need both checks to pass. A bare /estate and /estate info both run showInfo.
        // The teamAccess all branch reads the same "enabled" argument twice, so build and use
        // always get the same value. Prices for list must be at least 1, while admin zone prices
        // may be 0; Brigadier rejects smaller values before any handler runs.
        dispatcher.register(Commands.literal("estate")
                .requires(CommandAccess::isUser)
                .executes(ctx -> showInfo(ctx.getSource()))
                .then(Commands.literal("info")
                        .executes(ctx -> showInfo(ctx.getSource())))
                .then(Commands.literal("buy")
                        .executes(ctx -> buyCurrentChunk(ctx.getSource())))
                .then(Commands.literal("list")
                        .then(Commands.argument("price", IntegerArgumentType.integer(1))
                                .executes(ctx -> listCurrentChunk(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "price")))))
                .then(Commands.literal("unlist")
                        .executes(ctx -> unlistCurrentChunk(ctx.getSource())))
                .then(Commands.literal("purchase")
                        .executes(ctx -> purchaseCurrentChunk(ctx.getSource())))
                .then(Commands.literal("teamAccess")
                        .then(Commands.literal("all")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> setTeamAccess(
                                                ctx.getSource(),
                                                BoolArgumentType.getBool(ctx, "enabled"),
                                                BoolArgumentType.getBool(ctx, "enabled")
                                        ))))
                        .then(Commands.literal("build")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> setBuildAccess(
                                                ctx.getSource(),
                                                BoolArgumentType.getBool(ctx, "enabled")
                                        ))))
                        .then(Commands.literal("use")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> setUseAccess(
                                                ctx.getSource(),
                                                BoolArgumentType.getBool(ctx, "enabled")
                                        )))))
                .then(Commands.literal("admin")
                        .requires(CommandAccess::isAdmin)
                        .then(Commands.literal("setSafePrice")
                                .then(Commands.argument("price", IntegerArgumentType.integer(0))
                                        .executes(ctx -> setZonePrice(ctx.getSource(), TerritoryType.SAFE_ZONE, IntegerArgumentType.getInteger(ctx, "price")))))
                        .then(Commands.literal("setNeutralPrice")
                                .then(Commands.argument("price", IntegerArgumentType.integer(0))
                                        .executes(ctx -> setZonePrice(ctx.getSource(), TerritoryType.NEUTRAL_HUB, IntegerArgumentType.getInteger(ctx, "price"))))))
        );
    }

    /**
     * getPlayerOrException throws CommandSyntaxException when the source is not a player, so the
     * console cannot use this or the other chunk handlers. The eligibility check runs before any
     * price or owner lookup, so ineligible chunks only get a failure message.
     */
    private static int showInfo(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        int chunkX = player.chunkPosition().x;
        int chunkZ = player.chunkPosition().z;
        TerritoryInfo territoryInfo = TerritoryMap.getTerritoryInfo(chunkX, chunkZ);
        if (!data.isRealEstateEligibleChunk(chunkX, chunkZ)) {
            source.sendFailure(Component.literal("현재 청크는 부동산 거래가 가능한 지역이 아닙니다."));
            return 0;
        }

        // The base price is shown whether or not the chunk has an owner, so players can compare it
        // with a listed price.
        String zoneName = describeZone(territoryInfo);
        int basePrice = data.getRealEstateChunkPrice(chunkX, chunkZ);
        Optional<FactionWarSavedData.RealEstateChunk> owned = data.getRealEstateChunk(chunkX, chunkZ);
        if (owned.isEmpty()) {
            source.sendSuccess(() -> Component.literal("부동산 정보 - 구역: " + zoneName
                    + ", 청크: [" + chunkX + ", " + chunkZ + "]"
                    + ", 상태: 미소유"
                    + ", 기본 매입가: " + basePrice + "원"), false);
            return 1;
        }

        FactionWarSavedData.RealEstateChunk chunk = owned.get();
        String ownerName = resolvePlayerName(player.server, chunk.ownerId());
        // A null listedPrice means the chunk is owned but not for sale.
        String listingText = chunk.listedPrice() == null ? "판매 등록 안 됨" : "판매 등록됨 (" + chunk.listedPrice() + "원)";
        String teamAccessText = "길드 권한 - 건축: " + onOff(chunk.teamBuildAccess()) + ", 사용: " + onOff(chunk.teamUseAccess());
        source.sendSuccess(() -> Component.literal("부동산 정보 - 구역: " + zoneName
                + ", 청크: [" + chunkX + ", " + chunkZ + "]"
                + ", 소유자: " + ownerName
                + ", 상태: " + listingText
                + ", 기본 매입가: " + basePrice + "원"
                + ", " + teamAccessText), false);
        return 1;
    }

    /**
     * Buys a chunk that has no owner. The message shows the price returned by
     * buyUnownedRealEstateChunk, not a price the player supplied.
     */
    private static int buyCurrentChunk(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        int chunkX = player.chunkPosition().x;
        int chunkZ = player.chunkPosition().z;
        // Only IllegalStateException is turned into a chat reply; any other exception propagates
        // to Brigadier.
        try {
            int price = data.buyUnownedRealEstateChunk(player.getUUID(), chunkX, chunkZ);
            source.sendSuccess(() -> Component.literal("현재 청크를 매입했습니다. 청크: [" + chunkX + ", " + chunkZ + "]"
                    + ", 가격: " + price + "원"), false);
            return 1;
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.literal(mapBuyError(exception.getMessage())));
            return 0;
        }
    }

    /**
     * The price is already at least 1 because of the argument bound. The reply echoes the value
     * returned by listRealEstateChunkForSale rather than the raw argument.
     */
    private static int listCurrentChunk(CommandSourceStack source, int price) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        int chunkX = player.chunkPosition().x;
        int chunkZ = player.chunkPosition().z;
        try {
            int listedPrice = data.listRealEstateChunkForSale(player.getUUID(), chunkX, chunkZ, price);
            source.sendSuccess(() -> Component.literal("현재 청크를 " + listedPrice + "원에 판매 등록했습니다. 청크: ["
                    + chunkX + ", " + chunkZ + "]"), false);
            return 1;
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.literal(mapListError(exception.getMessage())));
            return 0;
        }
    }

    /**
     * Withdraws the caller's own listing; ownership and listing state are checked by
     * cancelRealEstateChunkListing and reported through mapUnlistError.
     */
    private static int unlistCurrentChunk(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        int chunkX = player.chunkPosition().x;
        int chunkZ = player.chunkPosition().z;
        try {
            data.cancelRealEstateChunkListing(player.getUUID(), chunkX, chunkZ);
            source.sendSuccess(() -> Component.literal("현재 청크의 판매 등록을 취소했습니다. 청크: ["
                    + chunkX + ", " + chunkZ + "]"), false);
            return 1;
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.literal(mapUnlistError(exception.getMessage())));
            return 0;
        }
    }

    /**
     * Counterpart of buyCurrentChunk for chunks another player owns and has listed. The two error
     * mappings point the player to the other subcommand when they pick the wrong one.
     */
    private static int purchaseCurrentChunk(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        int chunkX = player.chunkPosition().x;
        int chunkZ = player.chunkPosition().z;
        try {
            int price = data.buyListedRealEstateChunk(player.getUUID(), chunkX, chunkZ);
            source.sendSuccess(() -> Component.literal("현재 청크를 다른 플레이어에게서 매입했습니다. 청크: ["
                    + chunkX + ", " + chunkZ + "]"
                    + ", 가격: " + price + "원"), false);
            return 1;
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.literal(mapPurchaseError(exception.getMessage())));
            return 0;
        }
    }

    /**
     * Passes both flags straight through; only the all branch calls this, with build equal to use.
     */
    private static int setTeamAccess(CommandSourceStack source, boolean build, boolean use) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        int chunkX = player.chunkPosition().x;
        int chunkZ = player.chunkPosition().z;
        try {
            data.setRealEstateChunkTeamAccess(player.getUUID(), chunkX, chunkZ, build, use);
            source.sendSuccess(() -> Component.literal("현재 청크의 길드 권한을 변경했습니다. 건축: " + onOff(build)
                    + ", 사용: " + onOff(use)), false);
            return 1;
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.literal(mapTeamAccessError(exception.getMessage())));
            return 0;
        }
    }

    /**
     * Changes only the build flag from the command.
     */
    private static int setBuildAccess(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        int chunkX = player.chunkPosition().x;
        int chunkZ = player.chunkPosition().z;
        try {
            // setRealEstateChunkTeamAccess always takes both flags, so the use flag is taken from
            // canRealEstateOwnerShareUseWithTeam for this chunk. That query sits inside the try,
            // so an IllegalStateException from it is mapped the same way.
            boolean allowUse = data.canRealEstateOwnerShareUseWithTeam(chunkX, chunkZ);
            data.setRealEstateChunkTeamAccess(player.getUUID(), chunkX, chunkZ, enabled, allowUse);
            source.sendSuccess(() -> Component.literal("현재 청크의 길드 건축 권한을 " + onOff(enabled) + "로 설정했습니다."), false);
            return 1;
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.literal(mapTeamAccessError(exception.getMessage())));
            return 0;
        }
    }

    /**
     * Mirror of setBuildAccess: the argument sets the use flag, and the build flag comes from
     * canRealEstateOwnerShareBuildWithTeam for the same chunk.
     */
    private static int setUseAccess(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionWarSavedData data = FactionWarSavedData.get(player.server);
        int chunkX = player.chunkPosition().x;
        int chunkZ = player.chunkPosition().z;
        try {
            boolean allowBuild = data.canRealEstateOwnerShareBuildWithTeam(chunkX, chunkZ);
            data.setRealEstateChunkTeamAccess(player.getUUID(), chunkX, chunkZ, allowBuild, enabled);
            source.sendSuccess(() -> Component.literal("현재 청크의 길드 사용 권한을 " + onOff(enabled) + "로 설정했습니다."), false);
            return 1;
        } catch (IllegalStateException exception) {
            source.sendFailure(Component.literal(mapTeamAccessError(exception.getMessage())));
            return 0;
        }
    }

    /**
     * Uses source.getServer rather than a player, so an admin can run it from the console. The
     * true flag on sendSuccess also sends the change to other operators and the server log.
     */
    private static int setZonePrice(CommandSourceStack source, TerritoryType territoryType, int price) {
        FactionWarSavedData data = FactionWarSavedData.get(source.getServer());
        data.setRealEstateZonePrice(territoryType, price);
        // Any type other than SAFE_ZONE is labelled neutral; both callers pass only SAFE_ZONE or
        // NEUTRAL_HUB.
        String zoneName = territoryType == TerritoryType.SAFE_ZONE ? "안전지대" : "중립지대";
        source.sendSuccess(() -> Component.literal(zoneName + " 청크 기본 매입가를 " + price + "원으로 설정했습니다."), true);
        return 1;
    }

    /**
     * Builds the zone label for showInfo. A SAFE_ZONE whose safeZoneFaction is empty, or holds a
     * value other than the two checked here, falls through to the enum constant name, so the
     * player sees "SAFE_ZONE".
     */
    private static String describeZone(TerritoryInfo territoryInfo) {
        if (territoryInfo.territoryType() == TerritoryType.NEUTRAL_HUB) {
            return "중립지대";
        }
        if (territoryInfo.territoryType() == TerritoryType.SAFE_ZONE) {
            Faction safeZoneFaction = territoryInfo.safeZoneFaction().orElse(null);
            if (safeZoneFaction == Faction.A) {
                return "제국 안전지대";
            }
            if (safeZoneFaction == Faction.B) {
                return "연합 안전지대";
            }
        }
        return territoryInfo.territoryType().name();
    }

    /**
     * Tries the online player list first, then the server's profile cache for offline owners. If
     * neither knows the id, it returns the first eight characters of the UUID string, which is
     * exactly its first hyphen-separated group.
     */
    private static String resolvePlayerName(MinecraftServer server, UUID playerId) {
        ServerPlayer onlinePlayer = server.getPlayerList().getPlayer(playerId);
        if (onlinePlayer != null) {
            return onlinePlayer.getGameProfile().getName();
        }
        return server.getProfileCache().get(playerId)
                .map(profile -> profile.getName())
                .orElse(playerId.toString().substring(0, 8));
    }

    private static String onOff(boolean value) {
        return value ? "켜짐" : "꺼짐";
    }

    /**
     * Matches the exact English message text thrown by the data layer, so a reworded message in
     * FactionWarSavedData falls through to the generic failure reply. A null message becomes an
     * empty string, which matches no case and also gives the default reply.
     */
    private static String mapBuyError(String error) {
        return switch (error == null ? "" : error) {
            case "Chunk is not eligible for real estate" -> "현재 청크는 부동산 거래가 가능한 지역이 아닙니다.";
            case "Chunk is already owned" -> "이미 다른 플레이어가 소유한 청크입니다. 판매 등록된 땅이면 /estate purchase 를 사용하세요.";
            case "Player is not in the matching faction" -> "안전지대 청크는 해당 팩션 소속 플레이어만 매입할 수 있습니다.";
            case "Insufficient funds" -> "소지금이 부족합니다.";
            default -> "청크 매입에 실패했습니다.";
        };
    }

    /**
     * Separate from mapBuyError because purchasing a listed chunk fails for different reasons,
     * such as no listing or the buyer already owning the chunk.
     */
    private static String mapPurchaseError(String error) {
        return switch (error == null ? "" : error) {
            case "Chunk is not owned" -> "이 청크는 아직 소유자가 없습니다. 무주지라면 /estate buy 로 매입하세요.";
            case "Chunk is not listed" -> "이 청크는 아직 판매 등록되어 있지 않습니다.";
            case "Player is not in the matching faction" -> "안전지대 청크는 해당 팩션 소속 플레이어만 매입할 수 있습니다.";
            case "Player already owns the chunk" -> "자신이 소유한 청크입니다.";
            case "Insufficient funds" -> "소지금이 부족합니다.";
            default -> "청크 매입에 실패했습니다.";
        };
    }

    /**
     * The "must be positive" case only appears if listRealEstateChunkForSale rejects a price
     * itself, since the command argument already requires at least 1.
     */
    private static String mapListError(String error) {
        return switch (error == null ? "" : error) {
            case "Chunk is not owned" -> "이 청크는 아직 아무도 소유하고 있지 않습니다.";
            case "Player does not own the chunk" -> "자신이 소유한 청크만 판매 등록할 수 있습니다.";
            case "Listing price must be positive" -> "판매 가격은 1원 이상이어야 합니다.";
            default -> "청크 판매 등록에 실패했습니다.";
        };
    }

    /**
     * Shares the ownership messages with listing but adds the case of cancelling a chunk that is
     * not listed.
     */
    private static String mapUnlistError(String error) {
        return switch (error == null ? "" : error) {
            case "Chunk is not owned" -> "이 청크는 아직 아무도 소유하고 있지 않습니다.";
            case "Player does not own the chunk" -> "자신이 소유한 청크만 판매 취소할 수 있습니다.";
            case "Chunk is not listed" -> "이 청크는 현재 판매 등록되어 있지 않습니다.";
            default -> "청크 판매 취소에 실패했습니다.";
        };
    }

    /**
     * Used by all three teamAccess handlers, so any extra failure message from
     * setRealEstateChunkTeamAccess or the share queries ends in the generic reply.
     */
    private static String mapTeamAccessError(String error) {
        return switch (error == null ? "" : error) {
            case "Chunk is not owned" -> "이 청크는 아직 아무도 소유하고 있지 않습니다.";
            case "Player does not own the chunk" -> "자신이 소유한 청크만 길드 권한을 변경할 수 있습니다.";
            default -> "길드 권한 변경에 실패했습니다.";
        };
    }
}
