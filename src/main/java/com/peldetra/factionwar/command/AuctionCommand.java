/*
 * Registers the admin-only /auction admin remove <listingId> command, which deletes a stored
 * auction listing by id. The listing is looked up before removal so the audit log and the reply
 * can still name its seller and price.
 */
package com.peldetra.factionwar.command;

import com.peldetra.factionwar.data.AuctionListing;
import com.peldetra.factionwar.data.FactionWarSavedData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber
public final class AuctionCommand {
    private AuctionCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The whole tree requires permission level 2 through CommandAccess.isAdmin, and the id
        // argument rejects values below 1 while the command is parsed.
        dispatcher.register(Commands.literal("auction")
                .requires(CommandAccess::isAdmin)
                .then(Commands.literal("admin")
                        .then(Commands.literal("remove")
                                .then(Commands.argument("listingId", IntegerArgumentType.integer(1))
                                        .executes(context -> adminRemoveListing(
                                                context.getSource(),
                                                IntegerArgumentType.getInteger(context, "listingId")
                                        ))))));
    }

    private static int adminRemoveListing(CommandSourceStack source, int listingId) {
        ServerPlayer actor = source.getPlayer();
        // An admin at the console cannot run this either, because the audit log needs a
        // ServerPlayer.
        if (actor == null) {
            source.sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }

        FactionWarSavedData data = FactionWarSavedData.get(actor.server);
        AuctionListing listing = data.getAuctionListing(listingId).orElse(null);
        // An unknown id returns 0, so nothing is removed or logged.
        if (listing == null) {
            source.sendFailure(Component.literal("Auction listing not found: " + listingId));
            return 0;
        }

        data.removeAuctionListing(listingId);
        CommandAuditLogger.info(
                actor,
                "auction.admin.remove",
                listingId + " / " + listing.sellerName() + " / " + listing.price()
        );
        // The true flag also reports the removal to other operators, not only to the caller.
        source.sendSuccess(() -> Component.literal(
                "Removed auction listing #" + listingId + " from " + listing.sellerName() + "."
        ), true);
        return 1;
    }
}
