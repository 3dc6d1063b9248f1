/*
 * Screens implement this callback to receive territory list payloads.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.TeamTerritoryListPayload;

/**
 * 领地列表数据消费接口。
 */
public interface TeamTerritoryListConsumer {
    void applyTerritoryList(TeamTerritoryListPayload payload);
}
