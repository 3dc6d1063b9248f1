// Stand-in for Minecraft's net.minecraft.server.players.GameProfileCache, not the real class.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** Names of every player who ever joined, kept as "uuid name" lines in a file. */
public class GameProfileCache {
    private final Path file;
    private final Map<UUID, GameProfile> profiles = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    int space = line.indexOf(' ');
                    if (space > 0) {
                        add(new GameProfile(UUID.fromString(line.substring(0, space)), line.substring(space + 1)));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void add(GameProfile profile) {
        profiles.put(profile.getId(), profile);
    }

    public Optional<GameProfile> get(UUID id) {
        return Optional.ofNullable(profiles.get(id));
    }

    public void save() {
        StringBuilder text = new StringBuilder();
        for (GameProfile profile : profiles.values()) {
            // Plain "uuid name" lines, whereas Minecraft's cache is a JSON file with expiry dates.
            text.append(profile.getId()).append(' ').append(profile.getName()).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, text, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
