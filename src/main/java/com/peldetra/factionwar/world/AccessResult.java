/*
 * Pairs an allow or deny decision with a message: allowed results carry an empty component, and
 * denials carry the caller's reason.
 */
package com.peldetra.factionwar.world;

import net.minecraft.network.chat.Component;

public record AccessResult(boolean allowed, Component reason) {
    public static AccessResult allow() {
        return new AccessResult(true, Component.empty());
    }

    public static AccessResult deny(Component reason) {
        return new AccessResult(false, reason);
    }
}
