/*
 * Callback for screens that take a team war list from the server.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.TeamWarListPayload;

public interface TeamWarListConsumer {
    void applyWarList(TeamWarListPayload payload);
}
