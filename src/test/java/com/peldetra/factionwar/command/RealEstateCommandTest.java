/*
 * Drives the /estate command through the test host's scripted players and checks both the replies
 * and what the saved data holds afterwards. The first test buys, lists, sells and unlists chunk 6,
 * 6 of faction A's safe zone, then restarts the server and reads ownership, team flags, balances
 * and zone prices back from the reloaded data. The second test walks through each refusal and
 * checks the one buy, the one listing and the admin price that stand at the end. Replies are
 * matched by expect as whole lines, in any order.
 */
package com.peldetra.factionwar.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldetra.factionwar.data.FactionWarSavedData;
import com.peldetra.factionwar.world.TerritoryType;

import java.util.List;
import java.util.Optional;

import host.Host;
import host.TestHost;
import org.junit.jupiter.api.Test;

/** The real-estate answers are Korean in the mod itself. Block 100 is chunk 6, in faction A's safe zone. */
class RealEstateCommandTest {
    @Test
    void chunksAreBoughtListedSoldAndSharedAcrossRestart() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob", "alice /faction admin set alice a", "alice /faction admin set bob a",
                "alice tp 100 70 100", "bob tp 100 70 100");
        // alice turns both team flags on and then turns use off, so the info line shows build on
        // and use off. bob's listing at 50 is undone by his unlist, which is why no listed price
        // survives the restart.
        List<String> out = TestHost.run("alice /estate", "alice /estate buy", "alice /estate teamAccess all true",
                "alice /estate teamAccess use false", "alice /estate list 300", "alice /estate info", "bob /estate purchase",
                "bob /estate list 50", "bob /estate unlist", "bob /estate teamAccess build false",
                "alice /estate admin setSafePrice 5", "alice /estate admin setNeutralPrice 7");
        expect(out, "[alice] 부동산 정보 - 구역: 제국 안전지대, 청크: [6, 6], 상태: 미소유, 기본 매입가: 100원",
                "[alice] 현재 청크를 매입했습니다. 청크: [6, 6], 가격: 100원",
                "[alice] 부동산 정보 - 구역: 제국 안전지대, 청크: [6, 6], 소유자: alice, 상태: 판매 등록됨 (300원), 기본 매입가: 100원, 길드 권한 - 건축: 켜짐, 사용: 꺼짐",
                "[bob] 현재 청크를 다른 플레이어에게서 매입했습니다. 청크: [6, 6], 가격: 300원",
                "[bob] 현재 청크의 판매 등록을 취소했습니다. 청크: [6, 6]",
                "[alice] 안전지대 청크 기본 매입가를 5원으로 설정했습니다.", "[alice] 중립지대 청크 기본 매입가를 7원으로 설정했습니다.");

        // Players rejoin after the restart so host.player can resolve their UUIDs. The data read
        // below is what the restarted server loaded.
        TestHost.run("restart", "join alice op", "join bob");
        FactionWarSavedData data = FactionWarSavedData.get(host.server());
        FactionWarSavedData.RealEstateChunk chunk = data.getRealEstateChunk(6, 6).orElseThrow();
        assertEquals(host.player("bob").getUUID(), chunk.ownerId());
        assertEquals(null, chunk.listedPrice());
        // The flags read back are those left after bob's change, not alice's build-on setting.
        assertEquals(List.of(false, false), List.of(chunk.teamBuildAccess(), chunk.teamUseAccess()));
        // Each player starts with 1000. alice pays 100 and receives bob's 300, giving 1200; bob
        // pays 300, giving 700.
        assertEquals(List.of(1200, 700), List.of(data.getBalance(host.player("alice").getUUID()), data.getBalance(host.player("bob").getUUID())));
        assertEquals(List.of(5, 7), List.of(data.getRealEstateZonePrice(TerritoryType.SAFE_ZONE), data.getRealEstateZonePrice(TerritoryType.NEUTRAL_HUB)));
    }

    @Test
    void refusalsFromTheSavedDataBecomeTheirOwnMessages() {
        Host host = TestHost.fresh();
        TestHost.run("join alice op", "join bob", "join carol", "alice /faction admin set alice a",
                "alice /faction admin set bob a", "alice /faction admin set carol b");
        // The first stop at x 720 is outside estate ground, so both /estate and /estate buy there
        // get the same refusal. Raising the safe price to 2000 makes alice's 1000 too little, and
        // setting it back to 100 lets her next buy succeed.
        List<String> out = TestHost.run("alice tp 720 70 100", "alice /estate", "alice /estate buy", "alice tp 100 70 100",
                "bob tp 100 70 100", "carol tp 100 70 100", "carol /estate buy", "alice /estate purchase", "alice /estate list 5",
                "alice /estate admin setSafePrice 2000", "alice /estate buy", "alice /estate admin setSafePrice 100",
                "alice /estate buy", "bob /estate buy", "bob /estate purchase", "bob /estate unlist", "bob /estate teamAccess build true",
                "alice /estate unlist", "alice /estate list 10", "alice /estate purchase", "bob /estate admin setSafePrice 1");
        expect(out, "[alice] 현재 청크는 부동산 거래가 가능한 지역이 아닙니다.",
                "[carol] 안전지대 청크는 해당 팩션 소속 플레이어만 매입할 수 있습니다.",
                "[alice] 이 청크는 아직 소유자가 없습니다. 무주지라면 /estate buy 로 매입하세요.",
                "[alice] 이 청크는 아직 아무도 소유하고 있지 않습니다.", "[alice] 소지금이 부족합니다.",
                "[bob] 이미 다른 플레이어가 소유한 청크입니다. 판매 등록된 땅이면 /estate purchase 를 사용하세요.",
                "[bob] 이 청크는 아직 판매 등록되어 있지 않습니다.", "[bob] 자신이 소유한 청크만 판매 취소할 수 있습니다.",
                "[bob] 자신이 소유한 청크만 길드 권한을 변경할 수 있습니다.", "[alice] 이 청크는 현재 판매 등록되어 있지 않습니다.",
                "[alice] 자신이 소유한 청크입니다.");
        // This checks for exactly two, one for each command alice ran at x 720; containsAll alone
        // would accept a single line.
        assertEquals(2, out.stream().filter("[alice] 현재 청크는 부동산 거래가 가능한 지역이 아닙니다."::equals).count());
        // bob joined without op, so his admin command fails to parse and yields the command
        // system's error line rather than a mod reply.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[bob] Incorrect argument for command")), String.join("\n", out));
        FactionWarSavedData data = FactionWarSavedData.get(host.server());
        // alice's list 10 is the last listing change, and it is still in place.
        assertEquals(Optional.of(10), data.getRealEstateChunk(6, 6).map(FactionWarSavedData.RealEstateChunk::listedPrice));
        // This is 1000 minus the 100 she paid; the attempt at 2000 took nothing.
        assertEquals(900, data.getBalance(host.player("alice").getUUID()));
        // The price is still 100, so bob's attempt to set it to 1 changed nothing.
        assertEquals(100, data.getRealEstateZonePrice(TerritoryType.SAFE_ZONE));
    }

    private static void expect(List<String> out, String... lines) {
        // Only presence is checked, so extra lines and any order pass. On failure the whole output
        // is printed.
        assertTrue(out.containsAll(List.of(lines)), () -> String.join("\n", out));
    }
}
