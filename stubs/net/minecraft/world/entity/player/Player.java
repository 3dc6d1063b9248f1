// Stand-in for Minecraft's net.minecraft.world.entity.player.Player, not the real class.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private int permissionLevel;
    /**
     * Starts as an empty menu here, unlike Minecraft, which starts it as the player's own
     * inventory menu.
     */
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu() {
    };

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public String getScoreboardName() {
        return gameProfile.getName();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Throws the stack on the ground at the player; the stand-in keeps no item entities, so the drop prints as a world line. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        if (!stack.isEmpty()) {
            host.Console.print("world", null, gameProfile.getName() + " dropped " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount()
                    + " at " + blockPosition().getX() + " " + blockPosition().getY() + " " + blockPosition().getZ());
        }
    }

    /** The player's scoreboard team, or null. */
    public PlayerTeam getTeam() {
        return level().getServer().getScoreboard().getPlayersTeam(getScoreboardName());
    }

    /** The name as the game draws it: formatted by the player's scoreboard team. */
    @Override
    public Component getDisplayName() {
        return PlayerTeam.formatNameForTeam(getTeam(), getName());
    }

    /** 0 for ordinary players, 2 for operators (op level 2). */
    public void setPermissionLevel(int permissionLevel) {
        // A plain field only in this stub; Minecraft derives a player's permission level from the
        // server's operator list.
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /**
     * Prints to the console here; in Minecraft a server player sends it to its client as a system
     * chat packet.
     */
    public void sendSystemMessage(Component message) {
        host.Console.print(gameProfile.getName(), null, message.getString());
    }

    /**
     * Prints here; Minecraft sends it as a packet with the action-bar flag as overlay.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        host.Console.print(gameProfile.getName(), actionBar ? "actionbar" : null, message.getString());
    }

    /** Prints a "hurt" line with the amount, who caused it and the health left. */
    @Override
    protected void showHurt(DamageSource source, float amount) {
        String cause = source.getEntity() == null ? source.getMsgId() : source.getEntity().getName().getString();
        host.Console.print(gameProfile.getName(), "hurt", amount + " from " + cause + ", health " + getHealth());
    }
}
