package com.peldetra.factionwar.event;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.TerritoryId;
import com.peldetra.factionwar.world.TerritoryWar;

import host.Host;
import host.TestHost;

/**
 * The opening shared by the event tests: alice (faction a, op) founds guild Red and claims
 * territory_0_1 (blocks x 640-799, z 160-319; capture zone x 704-735, z 224-255). Safe zone A lies
 * west of x 640, territory 1_1 east of x 799. The mod's denial messages have a per-player cooldown
 * kept across tests, so each test uses its own names for refused players.
 */
final class Claims {
    static final TerritoryId CLAIM = new TerritoryId(0, 1);

    private Claims() {
    }

    static Host claimed(String... more) {
        Host host = TestHost.fresh();
        // 650 64 170 lies inside territory_0_1, so /claim takes CLAIM. alice stays standing there
        // for the tests that follow.
        TestHost.run("join alice op", "alice /faction join a", "alice /guild create Red", "alice tp 650 64 170", "alice /claim");
        TestHost.run(more);
        return host;
    }

    static FactionWarSavedData data(Host host) {
        return FactionWarSavedData.get(host.server());
    }

    /** Moves the start of the war declared on the claim to agoMillis before now, instead of a minute ahead. */
    static void startWarAgo(Host host, long agoMillis) {
        // Every other field of the war is passed back unchanged. With agoMillis 0 the war starts
        // now, and callers tick once so it takes effect.
        TerritoryWar war = data(host).getTerritoryWar(CLAIM).orElseThrow();
        data(host).declareWar(CLAIM, war.attackingTeam(), war.defendingTeam(), war.declaredAtMillis(),
                System.currentTimeMillis() - agoMillis, war.defenseHour(), war.warCost());
    }
}
