/*
 * Screens implement this callback to receive team vault screen data payloads.
 */
package com.peldetra.factionwar.client.gui;

import com.peldetra.factionwar.network.TeamVaultScreenDataPayload;

/**
 * 队伍保险库数据消费接口。
 */
public interface TeamVaultPayloadConsumer {
    void applyTeamVaultState(TeamVaultScreenDataPayload payload);
}
