// Example host, not Minecraft or NeoForge: placeholder for the ClientActions action lines.
package host;

final class ClientActions {
    private ClientActions() {
    }

    static boolean run(Host host, String[] words) {
        return false;
    }
}
