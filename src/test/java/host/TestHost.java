package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.level.storage.LevelResource;

/** The one host of the test JVM: the mod is loaded once, as in the game, and each test gets a new world. */
public final class TestHost {
    private static Host host;

    private TestHost() {
    }

    public static Host fresh() {
        try {
            // The first call builds the host. Later calls only swap in a new world under a new
            // temp folder.
            if (host == null) {
                host = new Host(Files.createTempDirectory("factionwar-world"));
            } else {
                host.newWorld(Files.createTempDirectory("factionwar-world"));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // Output left over from an earlier test is dropped.
        Console.clear();
        return host;
    }

    /** Runs the action lines and returns what the players received meanwhile. */
    public static List<String> run(String... lines) {
        // Only lines printed during this call are returned. run and writeWorldFile need fresh() to
        // have run first, since host starts null.
        int from = Console.lines().size();
        for (String line : lines) {
            host.run(line);
        }
        List<String> all = Console.lines();
        return all.subList(from, all.size());
    }

    /** Writes a file under the current world folder, as an administrator would, and returns its path. */
    public static Path writeWorldFile(String relativePath, String text) throws IOException {
        Path file = host.server().getWorldPath(LevelResource.ROOT).resolve(relativePath);
        // Creating the parent folders lets relativePath name nested folders.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        return file;
    }
}
