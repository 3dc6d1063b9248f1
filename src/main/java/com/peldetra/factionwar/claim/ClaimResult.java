/*
 * Outcome of a claim attempt: whether it succeeded, plus the message to show the player.
 */
package com.peldetra.factionwar.claim;

import net.minecraft.network.chat.Component;

public record ClaimResult(
        boolean success,
        Component message
) {
}
