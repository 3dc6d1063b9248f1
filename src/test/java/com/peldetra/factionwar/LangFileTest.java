/*
 * Fails when a translation key the main code uses has no entry in the English lang file. Keys
 * written as string literals are found by scanning every Java source under src/main/java. Keys the
 * code builds at runtime from the Faction and TerritoryType enums cannot be found that way, so
 * they are added by hand. All misses go into one sorted set, so a failure lists every one of them
 * at once.
 */
package com.peldetra.factionwar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.peldetra.factionwar.world.Faction;
import com.peldetra.factionwar.world.TerritoryType;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class LangFileTest {
    /**
     * Matches a quoted literal that starts with one of the four prefixes and has at least one more
     * dot-separated segment, such as "factionwar.faction.select.status.choose". A literal with any
     * other character before its closing quote is not matched at all.
     */
    private static final Pattern KEY = Pattern.compile("\"((?:factionwar|key\\.factionwar|key\\.categories|itemGroup\\.factionwar)(?:\\.[A-Za-z0-9_]+)+)\"");

    @SuppressWarnings("unchecked")
    private static Map<String, String> lang() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                LangFileTest.class.getResourceAsStream("/assets/factionwar/lang/en_us.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Map.class);
        }
    }

    @Test
    void everyKeyTheCodeUsesHasAnEnglishText() throws IOException {
        Map<String, String> lang = lang();
        TreeSet<String> missing = new TreeSet<>();
        // The path is relative, so the test must run with the project root as its working
        // directory.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(path -> path.toString().endsWith(".java")).toList()) {
                Matcher matcher = KEY.matcher(Files.readString(file));
                while (matcher.find()) {
                    if (!lang.containsKey(matcher.group(1))) {
                        missing.add(matcher.group(1));
                    }
                }
            }
        }
        for (Faction faction : Faction.values()) {
            if (!lang.containsKey(faction.getTranslationKey())) {
                missing.add(faction.getTranslationKey());
            }
        }
        for (TerritoryType type : TerritoryType.values()) {
            String name = type.name().toLowerCase(Locale.ROOT);
            for (String key : new String[] {"factionwar.territory.type." + name, "factionwar.war.hud.territory_type." + name}) {
                if (!lang.containsKey(key)) {
                    missing.add(key);
                }
            }
        }
        // Checked on its own because the item prefix is not one of KEY's prefixes.
        assertTrue(lang.containsKey("item.factionwar.territory_flag"));
        assertEquals(new TreeSet<>(), missing);
    }
}
