/*
 * Checks the money paid for mob kills as set in the world's mob_rewards.json, and what happens
 * when that file does not parse.
 */
package com.peldetra.factionwar.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.TestHost;
import org.junit.jupiter.api.Test;

class MoneyRewardEventsTest {
    @Test
    void killingAHostileMobPaysItsOwnRewardElseTheBossOrDefaultReward() throws IOException {
        TestHost.fresh();
        // A zombie has its own 7 and a spider has none, so it gets the default 3. A wither's
        // health exceeds the 100 threshold, so it gets 50, and a pig, not hostile, gets no reward
        // line.
        TestHost.writeWorldFile("factionwar/mob_rewards.json", "{\"defaultHostileReward\": 3, \"bossRewardHealthThreshold\": 100, \"bossHostileReward\": 50,"
                + " \"entityRewards\": {\"minecraft:zombie\": 7}}");
        List<String> out = TestHost.run("join mr1", "mr1 kill minecraft:zombie", "mr1 kill minecraft:spider", "mr1 kill minecraft:wither",
                "mr1 kill minecraft:pig");
        // From a 1000 start the balance runs 1007, 1010, 1060. Taking the last seven lines skips
        // the join output.
        assertEquals(List.of("[mr1] +7 W for killing entity.minecraft.zombie. Balance: 1007 W.", "[world] mr1 kill minecraft:zombie: killed",
                "[mr1] +3 W for killing entity.minecraft.spider. Balance: 1010 W.", "[world] mr1 kill minecraft:spider: killed",
                "[mr1] +50 W for killing entity.minecraft.wither. Balance: 1060 W.", "[world] mr1 kill minecraft:wither: killed",
                "[world] mr1 kill minecraft:pig: killed"), out.subList(out.size() - 7, out.size()));
    }

    @Test
    void aRewardFileThatDoesNotParseFallsBackToTheDefaultsAndIsKept() throws IOException {
        TestHost.fresh();
        Path rules = TestHost.writeWorldFile("factionwar/mob_rewards.json", "{\"defaultHostileReward\": 3,");
        // The whole output is the kill line, with no reward message for the spider.
        assertEquals(List.of("[world] mr2 kill minecraft:spider: killed"), TestHost.run("join mr2", "mr2 kill minecraft:spider"));
        // The broken file is left exactly as written.
        assertEquals("{\"defaultHostileReward\": 3,", Files.readString(rules));
    }
}
