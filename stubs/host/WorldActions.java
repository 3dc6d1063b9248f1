// Example host, not Minecraft or NeoForge: placeholder for the WorldActions action lines.
package host;

final class WorldActions {
    private WorldActions() {
    }

    static boolean run(Host host, String[] words) {
        return false;
    }
}
