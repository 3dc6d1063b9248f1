/*
 * Outcome of a war action: a success flag plus a message for the player.
 */
package com.peldetra.factionwar.war;

import net.minecraft.network.chat.Component;

public record WarResult(boolean success, Component message) {
}
