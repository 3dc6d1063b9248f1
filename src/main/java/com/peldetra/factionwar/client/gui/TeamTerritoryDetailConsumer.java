/*
 * Callback for screens that accept a team territory detail payload.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.TeamTerritoryDetailPayload;

public interface TeamTerritoryDetailConsumer {
    void applyTerritoryDetail(TeamTerritoryDetailPayload payload);
}
