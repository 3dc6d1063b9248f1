/*
 * Checks the rules the mod applies in and around alice's claim territory_0_1, set up by Claims.
 * They cover who may break, place and use blocks, and how an active war limits defenders and
 * attackers. Also covered are the guild leader's territory flag, stick locks, buckets and fluids,
 * PvP in neutral and safe zones, pistons across a zone border, and dispensers facing another zone.
 * Each test drives scripted players through TestHost, then checks refusal messages, the host's
 * action results and the block states left in the world.
 */
package com.peldetra.factionwar.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.peldetra.factionwar.config.WarRuleJsonConfig;
import com.peldetra.factionwar.data.FactionWarSavedData;

import host.Host;
import host.TestHost;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class TerritoryProtectionEventsTest {
    /**
     * Block states print as the block id, plus properties when the block has any, as in the
     * dispenser check.
     */
    private static String block(Host host, int x, int y, int z) {
        return host.server().overworld().getBlockState(new BlockPos(x, y, z)).toString();
    }

    @Test
    void buildingIsRefusedWithTheReasonOutsideOnesOwnGroundAndAllowedToTheOwner() {
        // bp1 and bp3 are faction b, bp2 is faction a but outside guild Red, and bp4 has no
        // faction. bp5 founds guild Blue of faction b so a war can be declared later.
        Host host = Claims.claimed("join bp1", "join bp2", "join bp3", "join bp4", "join bp5 op",
                "alice /faction admin set bp1 b", "alice /faction admin set bp2 a", "alice /faction admin set bp3 b",
                "bp5 /faction join b", "bp5 /guild create Blue");
        // alice is set to level 0 so she is checked as an ordinary player, not an operator.
        host.player("alice").setPermissionLevel(0);
        // bp3 tries safe zone A, west of x 640, and bp4 the neutral hub at 1200, 2600. alice, of
        // faction a, may break in her own faction's safe zone.
        List<String> out = TestHost.run("alice break 650 63 170", "alice place 650 64 170 minecraft:stone",
                "bp1 break 651 63 170", "bp2 place 652 64 170 minecraft:stone", "bp3 break 100 63 100", "bp4 break 1200 63 2600",
                "alice break 100 63 100");
        assertTrue(out.contains("[world] alice break 650 63 170: broke minecraft:stone"));
        assertTrue(out.contains("[world] alice place 650 64 170: placed minecraft:stone at 650 64 170"));
        assertTrue(out.contains("[bp1] You cannot build in enemy territory."));
        assertTrue(out.contains("[world] bp1 break 651 63 170: refused, minecraft:stone stays"));
        assertTrue(out.contains("[bp2] This guild does not let its faction build here."));
        // bp2's refused stone never appears.
        assertEquals("minecraft:air", block(host, 652, 64, 170));
        assertTrue(out.contains("[bp3] You cannot build in the Empire safe zone."));
        assertTrue(out.contains("[bp4] You cannot build in the neutral hub."));
        assertTrue(out.contains("[world] alice break 100 63 100: broke minecraft:stone"));

        // Level 2 is needed only for the admin war command. The war is declared for b Blue while
        // alice stands in the capture zone at 710, 230.
        host.player("alice").setPermissionLevel(2);
        TestHost.run("alice tp 710 64 230", "alice /war admin declare_in_1m b Blue");
        // The start is moved to now, and the next tick makes the war active.
        Claims.startWarAgo(host, 0);
        host.player("alice").setPermissionLevel(0);
        // 710, 230 lies in the capture zone, x 704-735 and z 224-255. 660, 170 is in the claim but
        // outside that zone, so the owner may still build there.
        out = TestHost.run("tick", "alice break 710 63 230", "alice break 660 63 170");
        assertTrue(out.contains("[alice] You cannot build in the capture zone during a battle."));
        assertTrue(out.contains("[world] alice break 660 63 170: broke minecraft:stone"));
    }

    @Test
    void attackersInAnActiveWarBuildWithinThePerLifeLimitsOfTheWarRules() {
        // at1 of faction b founds Blue, and alice stands in her claim when she declares the war.
        Host host = Claims.claimed("join at1 op", "at1 /faction join b", "at1 /guild create Blue", "alice tp 650 64 170",
                "alice /war admin declare_in_1m b Blue");
        // This keeps the battle duration, capture time and claim cost and replaces the rest: sand
        // may be placed once per life, and the per-life break limit is 1.
        WarRuleJsonConfig.update(host.server(), rules -> new WarRuleJsonConfig.Rules(rules.battleDurationMinutes(), rules.attackerCaptureSeconds(),
                rules.territoryClaimCost(), Map.of("minecraft:sand", 1), 1, List.of("minecraft:ladder")));
        // The rules are changed before the war starts, so they are in force when the first tick
        // activates it.
        Claims.startWarAgo(host, 0);
        // at1 is dropped to level 0 so the attacker limits apply to it.
        host.player("at1").setPermissionLevel(0);
        // 660, 170 is inside the claim but outside the capture zone. One break is allowed and the
        // second refused. One sand is allowed, the second sand is over its count, and stone is
        // absent from the placement map.
        List<String> out = TestHost.run("tick", "at1 tp 660 64 170", "at1 break 660 63 170", "at1 break 661 63 170",
                "at1 place 662 64 170 minecraft:sand", "at1 place 663 64 170 minecraft:sand", "at1 place 664 64 170 minecraft:stone");
        assertTrue(out.contains("[world] at1 break 660 63 170: broke minecraft:stone"));
        assertTrue(out.contains("[at1] You can break only 1 blocks per life here."));
        assertTrue(out.contains("[world] at1 break 661 63 170: refused, minecraft:stone stays"));
        assertTrue(out.contains("[world] at1 place 662 64 170: placed minecraft:sand at 662 64 170"));
        assertTrue(out.contains("[world] at1 place 663 64 170: refused"));
        assertTrue(out.contains("[world] at1 place 664 64 170: refused"));

        // Dying and respawning resets the counts, so the block at 661 that was refused can now be
        // broken.
        out = TestHost.run("at1 die", "at1 respawn", "at1 break 661 63 170");
        assertTrue(out.contains("[world] at1 break 661 63 170: broke minecraft:stone"), "a new life has new limits");
    }

    @Test
    void theTerritoryFlagSetsTheDefenseFlagAndOnlyTheGuildLeaderMayBreakIt() {
        // alice holds two flags, and placing one leaves one in hand, the count checked at the end.
        Host host = Claims.claimed("join fl1", "alice /faction admin set fl1 a", "alice hold factionwar:territory_flag 2");
        // The settings are read first so every field but the leading two booleans can be copied
        // unchanged.
        FactionWarSavedData.TerritorySettings settings = Claims.data(host).getTerritorySettings(Claims.CLAIM);
        // Both leading booleans of the settings are set true, with alice as the acting player.
        Claims.data(host).updateTerritorySettings(host.player("alice").getUUID(), Claims.CLAIM, new FactionWarSavedData.TerritorySettings(true,
                true, settings.defenseStartHour(), settings.defenseEndHour(), settings.defenseDeposit(), settings.defenseFlagX(),
                settings.defenseFlagZ(), settings.captureRadius(), settings.displayName(), settings.claimCostOverride()));
        // fl1 is faction a but not the guild leader; alice founded Red.
        List<String> out = TestHost.run("alice place 655 64 175", "fl1 break 655 64 175", "alice break 655 64 175");
        assertTrue(out.contains("[alice] Defense flag of territory_0_1 set at 655, 64, 175."));
        assertTrue(out.contains("[world] alice place 655 64 175: placed minecraft:white_banner at 655 64 175"));
        assertTrue(out.contains("[fl1] Only the guild leader can place or break the territory flag."));
        assertTrue(out.contains("[world] fl1 break 655 64 175: refused, minecraft:white_banner stays"));
        assertTrue(out.contains("[alice] Removed the defense flag of territory_0_1."));
        // She held two and placed one, and breaking the flag put none back in her hand.
        assertEquals(1, host.player("alice").getMainHandItem().getCount());
    }

    @Test
    void aStickLocksAUtilityBlockAgainstTheFactionAndEnemiesCannotUseBlocks() {
        // lk1 shares alice's faction and lk2 is an enemy. The stick is what alice uses on the
        // chest to lock it.
        Claims.claimed("join lk1", "join lk2", "alice /faction admin set lk1 a", "alice /faction admin set lk2 b",
                "alice place 656 64 176 minecraft:chest", "alice hold minecraft:stick");
        // lk1 opens the chest while it is still unlocked, then is refused after alice locks it.
        List<String> out = TestHost.run("lk1 use 656 64 176", "alice use 656 64 176", "lk1 use 656 64 176", "lk2 use 656 64 176");
        // The whole output is compared, so no other line may appear and the order is fixed.
        assertEquals(List.of("[world] lk1 use 656 64 176: used minecraft:chest", "[alice] Locked: block.minecraft.chest",
                "[world] alice use 656 64 176: taken by the mod", "[lk1] This block is locked by its guild.",
                "[world] lk1 use 656 64 176: refused", "[lk2] You cannot use blocks in enemy territory.",
                "[world] lk2 use 656 64 176: refused"), out);
    }

    @Test
    void bucketsAreRefusedOnForeignGroundAndTheFluidThatArrivesThereIsRolledBack() {
        // uf1 of faction b stands in alice's claim. alice has her own bucket to show the owner may
        // still pour water.
        Host host = Claims.claimed("join uf1", "alice /faction admin set uf1 b", "uf1 tp 660 64 180", "uf1 hold minecraft:water_bucket",
                "alice hold minecraft:water_bucket");
        // Clicking the top of 661 63 180 aims water at 661 64 180, and the set then puts water
        // there by other means. The two fluid steps compare a fluid-made block in that refused
        // spot and on unclaimed ground at x 900.
        List<String> out = TestHost.run("uf1 use 661 63 180", "set 661 64 180 minecraft:water", "uf1 useitem",
                "alice use 652 63 172", "fluid 661 64 180 minecraft:cobblestone", "fluid 900 64 180 minecraft:cobblestone");
        assertTrue(out.contains("[uf1] You cannot build in enemy territory."));
        assertTrue(out.contains("[world] uf1 use 661 63 180: refused"));
        assertEquals("minecraft:air", block(host, 661, 64, 180), "the water was put back to air on the level tick");
        assertTrue(out.contains("[world] uf1 useitem: refused"));
        // The refused use leaves the water bucket full.
        assertEquals("minecraft:water_bucket", host.player("uf1").getMainHandItem().getItem().toString());
        assertTrue(out.contains("[world] alice use 652 63 172: used minecraft:water_bucket, now holding minecraft:bucket"));
        // The owner's water stays.
        assertEquals("minecraft:water", block(host, 652, 64, 172));
        assertTrue(out.contains("[world] fluid 661 64 180: refused, minecraft:air stays"), "a fluid that arrives where a bucket was refused");
        assertTrue(out.contains("[world] fluid 900 64 180: minecraft:cobblestone"), "unclaimed land");
    }

    @Test
    void pvpIsRefusedInTheNeutralHubAndInTheDefendersOwnSafeZone() {
        Claims.claimed("join pv1", "join pv2", "join pv3", "alice /faction admin set pv1 a", "alice /faction admin set pv2 b",
                "alice /faction admin set pv3 b", "pv1 tp 1200 64 2600", "pv2 tp 1201 64 2600");
        List<String> out = TestHost.run("pv1 attack pv2", "pv1 shoot pv2", "pv2 tp 2700 64 100", "pv1 tp 2702 64 100",
                "pv3 shoot pv2", "pv2 tp 100 64 100", "pv1 tp 101 64 100", "pv2 attack pv1", "pv1 shoot pv2");
        assertTrue(out.contains("[pv1] PvP is not allowed here."));
        assertTrue(out.contains("[world] pv1 attack pv2: refused"));
        assertTrue(out.contains("[world] pv1 shoot pv2: no damage"));
        assertTrue(out.contains("[world] pv3 shoot pv2: no damage"));
        assertTrue(out.contains("[world] pv2 attack pv1: refused"), "pv1 is in its own faction's safe zone");
        assertTrue(out.contains("[pv2 hurt] 6.0 from pv1, health 14.0"), "pv2 is not safe in the other faction's safe zone");
    }

    @Test
    void aPistonPushOrPullAcrossAZoneBorderIsCancelled() {
        // The stones sit at 791, inside the claim; at 799, its east edge; and at 800, just outside
        // it.
        Host host = Claims.claimed("set 791 64 170 minecraft:stone", "set 799 64 171 minecraft:stone", "set 800 64 173 minecraft:stone");
        // The first push stays inside the claim, and the second would move 799's stone to 800. The
        // third extends from the edge toward 800 with nothing to move, and the pull would bring
        // 800's stone into the claim.
        List<String> out = TestHost.run("piston 790 64 170 east", "piston 798 64 171 east", "piston 799 64 172 east", "piston 798 64 173 east pull");
        assertEquals(List.of("[world] piston 790 64 170 east: pushed 1 blocks, destroyed 0", "[world] piston 798 64 171 east: stopped",
                "[world] piston 799 64 172 east: stopped", "[world] piston 798 64 173 east: stopped"), out);
        // The stone pushed from 791 moved one block east.
        assertEquals("minecraft:stone", block(host, 792, 64, 170));
        assertEquals("minecraft:air", block(host, 791, 64, 170));
        assertEquals("minecraft:stone", block(host, 799, 64, 171));
        assertEquals("minecraft:stone", block(host, 800, 64, 173));
    }

    @Test
    void aDispenserOfAnotherZoneCannotChangeFluidsInFrontOfIt() {
        // alice stands east of each dispenser when placing it, so both face east. The first sits
        // in safe zone A at x 639 and faces claimed x 640; the second sits inside the claim facing
        // its own ground at 651.
        Host host = Claims.claimed("alice tp 645 64 170", "alice place 639 64 170 minecraft:dispenser", "alice tp 660 64 172",
                "alice place 650 64 172 minecraft:dispenser");
        assertEquals("minecraft:dispenser[facing=east]", block(host, 639, 64, 170));
        // Only the water in front of the dispenser from another zone is removed.
        TestHost.run("set 640 64 170 minecraft:water", "set 651 64 172 minecraft:water");
        assertEquals("minecraft:air", block(host, 640, 64, 170));
        assertEquals("minecraft:water", block(host, 651, 64, 172));
    }
}
