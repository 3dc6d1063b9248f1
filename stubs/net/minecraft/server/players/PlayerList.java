// Stand-in for Minecraft's net.minecraft.server.players.PlayerList, not the real class.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The online players. Each player's position, rotation, health, respawn point and inventory are
 * kept in <world>/playerdata/<uuid>.snbt when they leave or the server stops, and restored when they join.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final Path playerDataFolder;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, Path playerDataFolder) {
        this.server = server;
        this.playerDataFolder = playerDataFolder;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** Sends the message to every online player, in the action bar when overlay is set. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : List.copyOf(players)) {
            if (overlay) {
                player.displayClientMessage(message, true);
            } else {
                player.sendSystemMessage(message);
            }
        }
    }

    /** Logs the player in: restores their saved data or puts them at the world spawn. */
    public void placeNewPlayer(ServerPlayer player) {
        server.getProfileCache().add(player.getGameProfile());
        if (!load(player)) {
            BlockPos spawn = player.serverLevel().getSharedSpawnPos();
            player.setPos(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D);
        }
        players.add(player);
        player.serverLevel().addPlayer(player);
    }

    /** Logs the player out, saving their data. */
    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player);
        player.serverLevel().removePlayer(player);
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            remove(player);
        }
    }

    /** Brings a dead player back with full health at their respawn point, or at the world spawn. */
    public ServerPlayer respawn(ServerPlayer player) {
        ServerLevel level = server.getLevel(player.getRespawnDimension());
        // No check that the bed or anchor still stands; Minecraft falls back to the world spawn
        // when it is gone and the point is unforced.
        BlockPos pos = player.getRespawnPosition();
        if (level == null || pos == null) {
            level = server.overworld();
            pos = level.getSharedSpawnPos();
        }
        player.setHealth(player.getMaxHealth());
        // The same player object is returned; Minecraft's respawn builds a new ServerPlayer, so
        // references to the old one go stale there.
        player.teleportTo(level, pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, player.getRespawnAngle(), 0.0F);
        return player;
    }

    private Path file(ServerPlayer player) {
        return playerDataFolder.resolve(player.getUUID() + ".snbt");
    }

    private void save(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Pos", player.getX() + " " + player.getY() + " " + player.getZ() + " " + player.getYRot() + " " + player.getXRot());
        tag.putString("Health", Float.toString(player.getHealth()));
        BlockPos spawn = player.getRespawnPosition();
        if (spawn != null) {
            tag.putInt("SpawnX", spawn.getX());
            tag.putInt("SpawnY", spawn.getY());
            tag.putInt("SpawnZ", spawn.getZ());
            tag.putString("SpawnAngle", Float.toString(player.getRespawnAngle()));
            tag.putString("SpawnForced", Boolean.toString(player.isRespawnForced()));
        }
        Inventory inventory = player.getInventory();
        tag.putInt("SelectedItemSlot", inventory.selected);
        ListTag items = new ListTag();
        // Only the main slots and the offhand are written; armor slots are not, unlike Minecraft's
        // player data.
        for (int slot = 0; slot <= Inventory.MAIN_SIZE; slot++) {
            ItemStack stack = slot < Inventory.MAIN_SIZE ? inventory.items.get(slot) : inventory.offhand.get(0);
            if (!stack.isEmpty()) {
                CompoundTag itemTag = (CompoundTag) stack.save(server.registryAccess());
                itemTag.putInt("Slot", slot);
                items.add(itemTag);
            }
        }
        tag.put("Inventory", items);
        try {
            Files.createDirectories(playerDataFolder);
            Files.writeString(file(player), tag.toString(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private boolean load(ServerPlayer player) {
        Path file = file(player);
        if (!Files.exists(file)) {
            return false;
        }
        CompoundTag tag;
        try {
            tag = TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8));
        } catch (Exception exception) {
            throw new IllegalStateException("Could not read player data " + file, exception);
        }
        String[] pos = tag.getString("Pos").split(" ");
        player.setPos(Double.parseDouble(pos[0]), Double.parseDouble(pos[1]), Double.parseDouble(pos[2]));
        player.setRot(Float.parseFloat(pos[3]), Float.parseFloat(pos[4]));
        player.setHealth(Float.parseFloat(tag.getString("Health")));
        if (tag.contains("SpawnX")) {
            BlockPos spawn = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            // The dimension is not saved, so a loaded respawn point always lies in the overworld;
            // Minecraft also stores the respawn dimension.
            player.setRespawnPosition(Level.OVERWORLD, spawn, Float.parseFloat(tag.getString("SpawnAngle")),
                    !"false".equals(tag.getString("SpawnForced")), false);
        }
        Inventory inventory = player.getInventory();
        inventory.selected = tag.getInt("SelectedItemSlot");
        for (Tag entry : tag.getList("Inventory", Tag.TAG_COMPOUND)) {
            CompoundTag itemTag = (CompoundTag) entry;
            int slot = itemTag.getInt("Slot");
            ItemStack stack = ItemStack.parseOptional(server.registryAccess(), itemTag);
            if (slot < Inventory.MAIN_SIZE) {
                inventory.items.set(slot, stack);
            } else {
                inventory.offhand.set(0, stack);
            }
        }
        return true;
    }
}
