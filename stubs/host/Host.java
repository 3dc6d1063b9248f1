// Example host, not Minecraft or NeoForge: loads the mod as the loader would and plays the game from typed action lines.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import net.neoforged.bus.api.IEventBus;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The loader's part (build the mod bus, construct the mods, register their subscribers, fire the
 * registration events) and the game's part (a server on one world folder, players, commands and
 * chat). Each action line is followed by one game tick.
 */
public final class Host {
    private static final String MOD_PACKAGE = "com.peldetra.factionwar";

    private Path worldFolder;
    private final EventBus modBus = new EventBus(true);
    private final ModContainer container = new ModContainer("factionwar");
    private MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> dispatcher;
    /** The player the client waits for, named by `as` before that player joined; null when none. */
    private String awaitedClientName;

    public Host(Path worldFolder) {
        this.worldFolder = worldFolder;
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) {
                construct(type);
            }
        }
        // Unlike the loader, which puts a subscriber class only on the bus its annotation names
        // and only on the sides it lists, every subscriber here goes on both buses.
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                modBus.register(type);
                NeoForge.EVENT_BUS.register(type);
            }
        }
        // The loader posts RegisterEvent once per registry and also fires FMLCommonSetupEvent;
        // here each event goes out once and common setup never does.
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
        modBus.post(new FMLClientSetupEvent());
        startServer();
    }

    public static void main(String[] args) throws IOException {
        Host host = new Host(Path.of(System.getProperty("factionwar.world", "run/world")));
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            host.run(line);
        }
        host.stop();
    }

    public MinecraftServer server() {
        return server;
    }

    public ModContainer container() {
        return container;
    }

    /** The online player of that name; an unknown name is an error in the action line. */
    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return player;
    }

    /** Runs one action line, then one game tick. Blank lines and lines starting with # are skipped. */
    public void run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        String[] words = trimmed.split("\\s+");
        try {
            if (!runAction(trimmed, words) && !WorldActions.run(this, words) && !ClientActions.run(this, words)) {
                System.err.println("unknown action: " + trimmed);
            }
        } catch (RuntimeException exception) {
            System.err.println("action failed: " + trimmed + ": " + exception);
        }
        tick();
    }

    private boolean runAction(String line, String[] words) {
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "leave" -> leave(player(words[1]));
            case "restart" -> {
                stop();
                startServer();
            }
            default -> {
                if (words.length < 2) {
                    return false;
                }
                String rest = line.substring(words[0].length()).trim();
                if (rest.startsWith("/")) {
                    runCommand(player(words[0]), rest.substring(1));
                    return true;
                }
                switch (words[1]) {
                    case "say" -> say(player(words[0]), rest.substring(3).trim());
                    case "tp" -> player(words[0]).teleportTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    case "hold" -> hold(player(words[0]), words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
                    default -> {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** One game tick: server, level and player tick events, then the client tick. */
    public void tick() {
        // Only the Post tick events are posted here; the game also posts a Pre of each before its
        // tick.
        server.tickServer();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        for (ServerLevel level : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        Minecraft.getInstance().tick();
    }

    /** Stops the server: everyone logs out and the world is saved. */
    public void stop() {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            leave(player);
        }
        server.stopServer();
    }

    /** Stops the server, saving, and starts it again on another world folder. */
    public void newWorld(Path folder) {
        stop();
        awaitedClientName = null;
        worldFolder = folder;
        startServer();
    }

    /** The client plays as this player from now on; null disconnects it. */
    public void setClientPlayer(ServerPlayer player) {
        PacketDistributor.setClientPlayer(player);
        Minecraft.getInstance().setPlayer(player);
    }

    /**
     * The client leaves its player, runs one tick without one (so its caches are cleared, as on a
     * new connection) and plays as the named player from then on: at once when that player is
     * online, else from their join, so that it receives what the server sends at login.
     */
    public void playAs(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        setClientPlayer(null);
        Minecraft.getInstance().tick();
        awaitedClientName = player == null ? name : null;
        setClientPlayer(player);
    }

    private void startServer() {
        server = new MinecraftServer(worldFolder);
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    private void join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        // A dedicated server's default op level is 4; op gives level 2 here.
        player.setPermissionLevel(op ? 2 : 0);
        if (name.equals(awaitedClientName) || awaitedClientName == null && Minecraft.getInstance().player == null) {
            awaitedClientName = null;
            setClientPlayer(player);
        }
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave(ServerPlayer player) {
        player.disconnect();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        if (Minecraft.getInstance().player != null && Minecraft.getInstance().player.getUUID().equals(player.getUUID())) {
            setClientPlayer(null);
        }
    }

    private void runCommand(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(exception.getRawMessage());
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    /** Chat goes through ServerChatEvent; unless a listener cancels it, every player sees it. */
    private void say(ServerPlayer player, String text) {
        Component message = Component.literal("<" + player.getGameProfile().getName() + "> " + text);
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text, message));
        if (!event.isCanceled()) {
            server.getPlayerList().broadcastSystemMessage(event.getMessage(), false);
        }
    }

    private void hold(ServerPlayer player, String itemId, int count) {
        // The game's item registry gives air for an id it does not hold, not null.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item == null) {
            throw new IllegalArgumentException("no item registered as " + itemId);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    /** Constructs a @Mod class as the loader does, with the mod bus and the mod's container. */
    private void construct(Class<?> type) {
        try {
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot construct " + type.getName(), exception);
        }
    }

    /** Every class in the mod's package, found on the classpath. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        String folder = MOD_PACKAGE.replace('.', '/');
        try {
            Enumeration<URL> roots = Host.class.getClassLoader().getResources(folder);
            while (roots.hasMoreElements()) {
                Path root = Path.of(roots.nextElement().toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                        String relative = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                        classes.add(Class.forName(MOD_PACKAGE + "." + relative.substring(0, relative.length() - ".class".length())));
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException exception) {
            throw new IllegalStateException("Cannot scan the mod's classes", exception);
        }
        return classes;
    }
}
