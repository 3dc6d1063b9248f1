/*
 * Routes server chat into four channels, keeping each online player's chosen channel in a
 * concurrent in-memory map that defaults to GLOBAL and loses its entry on logout. onServerChat
 * intercepts normal chat and hands it to sendChannelMessage. That method resolves recipients from
 * FactionWarSavedData, builds a prefixed system message and delivers it to whichever recipients
 * are online. Each change or reset of the chosen channel is pushed to the client through
 * ChatChannelPayloadHandler.syncChannel. A sender who no longer belongs to the team, party or
 * faction a channel needs is warned and dropped back to GLOBAL.
 */
package com.peldetra.factionwar.chat;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.network.ChatChannelPayloadHandler;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.PartyId;
import com.peldetra.factionwar.world.TeamId;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber
public final class ChannelChatManager {
    /**
     * A missing key reads as GLOBAL through getChannel, so players who never chose a channel need
     * no entry.
     */
    private static final ConcurrentMap<UUID, ChatChannel> PLAYER_CHANNELS = new ConcurrentHashMap<>();

    private ChannelChatManager() {
    }

    public static ChatChannel getChannel(UUID playerId) {
        return PLAYER_CHANNELS.getOrDefault(playerId, ChatChannel.GLOBAL);
    }

    /**
     * Stores the channel, pushes it to the client, then confirms in chat. Membership is not
     * checked here, so an unusable channel is only rejected, and reset, on the player's next
     * message.
     */
    public static void setChannel(ServerPlayer player, ChatChannel channel) {
        PLAYER_CHANNELS.put(player.getUUID(), channel);
        ChatChannelPayloadHandler.syncChannel(player, channel);
        player.sendSystemMessage(Component.translatable(
            "factionwar.chat.mode.switched",
            Component.translatable(channel.translationKey())
        ));
    }

    /**
     * Returns true only when at least one online recipient got the message. Blank or null text is
     * refused before any lookup. A null recipient set means the collector already warned the
     * sender and reset them to GLOBAL. The switch is applied only after recipients resolve, so a
     * failed send never selects an unusable channel.
     */
    public static boolean sendChannelMessage(ServerPlayer sender, ChatChannel channel, String rawMessage, boolean switchChannel) {
        String messageBody = rawMessage == null ? "" : rawMessage.trim();
        if (messageBody.isBlank()) {
            sender.sendSystemMessage(Component.translatable("factionwar.chat.error.empty"));
            return false;
        }

        FactionWarSavedData data = FactionWarSavedData.get(sender.server);
        Set<UUID> recipients = switch (channel) {
            case GLOBAL -> collectGlobalRecipients(sender);
            case GUILD -> collectGuildRecipients(sender, data);
            case PARTY -> collectPartyRecipients(sender, data);
            case FACTION -> collectFactionRecipients(sender, data);
        };
        if (recipients == null) {
            return false;
        }
        if (switchChannel) {
            PLAYER_CHANNELS.put(sender.getUUID(), channel);
            ChatChannelPayloadHandler.syncChannel(sender, channel);
        }

        // The message is built once and sent as a system message to each recipient. Offline
        // members are skipped and not counted.
        Component message = buildMessage(sender, channel, messageBody);
        int delivered = 0;
        for (UUID recipientId : recipients) {
            ServerPlayer target = sender.server.getPlayerList().getPlayer(recipientId);
            if (target == null) {
                continue;
            }
            target.sendSystemMessage(message);
            delivered++;
        }

        return delivered > 0;
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ChatChannel channel = getChannel(event.getPlayer().getUUID());
        // The stored channel is already current, so no switch is requested. The raw text is
        // forwarded rather than the decorated one.
        boolean sent = sendChannelMessage(event.getPlayer(), channel, event.getRawText(), false);
        // A message meant for a private channel never falls through to public chat, even when
        // the sender has lost that channel.
        if (sent || channel != ChatChannel.GLOBAL) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Entries are removed on logout, so this normally syncs GLOBAL and brings the client in
        // line with the server's default.
        if (event.getEntity() instanceof ServerPlayer player) {
            ChatChannelPayloadHandler.syncChannel(player, getChannel(player.getUUID()));
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        PLAYER_CHANNELS.remove(event.getEntity().getUUID());
    }

    private static Set<UUID> collectGlobalRecipients(ServerPlayer sender) {
        Set<UUID> recipients = new LinkedHashSet<>();
        for (ServerPlayer onlinePlayer : sender.server.getPlayerList().getPlayers()) {
            recipients.add(onlinePlayer.getUUID());
        }
        return recipients;
    }

    /**
     * Both the membership lookup and the stored team must exist; if either is missing, the sender
     * counts as not being in a team. Recipients are the team's stored members.
     */
    private static Set<UUID> collectGuildRecipients(ServerPlayer sender, FactionWarSavedData data) {
        TeamId teamId = data.getTeam(sender.getUUID()).orElse(null);
        if (teamId == null) {
            sender.sendSystemMessage(Component.translatable("factionwar.team.error.not_in_team"));
            resetToGlobal(sender);
            return null;
        }
        FactionWarSavedData.StoredTeam team = data.getStoredTeam(teamId).orElse(null);
        if (team == null) {
            sender.sendSystemMessage(Component.translatable("factionwar.team.error.not_in_team"));
            resetToGlobal(sender);
            return null;
        }
        return parseMembers(team.members());
    }

    private static Set<UUID> collectPartyRecipients(ServerPlayer sender, FactionWarSavedData data) {
        PartyId partyId = data.getParty(sender.getUUID()).orElse(null);
        if (partyId == null) {
            sender.sendSystemMessage(Component.translatable("factionwar.party.error.not_in_party"));
            resetToGlobal(sender);
            return null;
        }
        FactionWarSavedData.StoredParty party = data.getStoredParty(partyId).orElse(null);
        if (party == null) {
            sender.sendSystemMessage(Component.translatable("factionwar.party.error.not_in_party"));
            resetToGlobal(sender);
            return null;
        }
        return parseMembers(party.members());
    }

    /**
     * Scans only online players and keeps those whose saved faction equals the sender's, so the
     * sender always matches.
     */
    private static Set<UUID> collectFactionRecipients(ServerPlayer sender, FactionWarSavedData data) {
        Faction faction = data.getFaction(sender.getUUID()).orElse(null);
        if (faction == null) {
            sender.sendSystemMessage(Component.translatable("factionwar.faction.error.not_in_faction"));
            resetToGlobal(sender);
            return null;
        }

        Set<UUID> recipients = new LinkedHashSet<>();
        for (ServerPlayer onlinePlayer : sender.server.getPlayerList().getPlayers()) {
            if (data.getFaction(onlinePlayer.getUUID()).filter(faction::equals).isPresent()) {
                recipients.add(onlinePlayer.getUUID());
            }
        }
        return recipients;
    }

    /**
     * A malformed stored id makes UUID.fromString throw IllegalArgumentException. The
     * LinkedHashSet drops duplicate ids and keeps list order.
     */
    private static Set<UUID> parseMembers(List<String> memberIds) {
        Set<UUID> recipients = new LinkedHashSet<>();
        for (String memberId : memberIds) {
            recipients.add(UUID.fromString(memberId));
        }
        return recipients;
    }

    /**
     * Produces "[Channel] name: body" with the label bold in the channel's color: white for
     * global, aqua for guild, light purple for party, gold for faction. The label is translatable,
     * so each recipient sees their own language.
     */
    private static Component buildMessage(ServerPlayer sender, ChatChannel channel, String body) {
        ChatFormatting color = switch (channel) {
            case GLOBAL -> ChatFormatting.WHITE;
            case GUILD -> ChatFormatting.AQUA;
            case PARTY -> ChatFormatting.LIGHT_PURPLE;
            case FACTION -> ChatFormatting.GOLD;
        };

        return Component.literal("[")
            .append(Component.translatable(channel.translationKey()).withStyle(color, ChatFormatting.BOLD))
            .append(Component.literal("] ").withStyle(ChatFormatting.DARK_GRAY))
            .append(Component.literal(sender.getGameProfile().getName()).withStyle(ChatFormatting.WHITE))
            .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
            .append(Component.literal(body).withStyle(ChatFormatting.WHITE));
    }

    /**
     * Writes GLOBAL explicitly, which reads the same as a missing entry through getChannel. It
     * then syncs the client and tells the sender why their channel changed.
     */
    private static void resetToGlobal(ServerPlayer sender) {
        PLAYER_CHANNELS.put(sender.getUUID(), ChatChannel.GLOBAL);
        ChatChannelPayloadHandler.syncChannel(sender, ChatChannel.GLOBAL);
        sender.sendSystemMessage(Component.translatable("factionwar.chat.mode.reset"));
    }
}
