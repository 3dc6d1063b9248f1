/*
 * Holds the latest war HUD payload for both overlays to read at render time. Volatile makes each
 * replacement visible to whichever thread reads next. clear restores the hidden default used at
 * startup.
 */
package com.peldetra.factionwar.client;

import com.peldetra.factionwar.network.WarHudPayload;

public final class WarHudState {
    private static volatile WarHudPayload payload = new WarHudPayload(false, "", "", "", "", "", "", "VIEW", 0, 0, 0, 0, 0, 0);

    private WarHudState() {
    }

    public static WarHudPayload payload() {
        return payload;
    }

    public static void update(WarHudPayload updated) {
        payload = updated;
    }

    public static void clear() {
        payload = new WarHudPayload(false, "", "", "", "", "", "", "VIEW", 0, 0, 0, 0, 0, 0);
    }
}
