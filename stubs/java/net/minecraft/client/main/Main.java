// Stand-in for the game's main class (not the real game). Run with a game folder as working directory, it loads the
// mod as the game would (constructs the @Mod class with the mod bus, posts FMLClientSetupEvent, runs its queued work),
// opens the title screen, then takes console lines (see HELP). Tests boot the game through the same code.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Unlike the game's real main class, which parses launch options and runs the render loop, this
 * one boots the client and then takes console commands, each run on the client or server thread
 * and answered with the open screen's buttons.
 */
public final class Main {
    public static final String HELP = """
            world                 enter a new singleplayer world (superflat) as the local player Dev
            lan                   open the world to LAN
            join <name>           another player joins the world
            say <name> <text>     that player types a chat line
            press <label>         press a button of the open screen by its label
            key <code>            press a key (256 = Escape)
            chat <text>           type a chat line as Dev (a command with /)
            pause                 open the pause menu
            leave                 leave the world
            screen                show the open screen and its buttons
            screenshot <file.png> save the open screen as a PNG
            wait <ticks>          let the game run
            quit                  quit the game""";

    /** Every chat line that reached the client's chat. */
    public static final List<String> CHAT = new CopyOnWriteArrayList<>();
    private static Minecraft minecraft;

    private Main() {}

    public static void main(String[] args) throws Exception {
        boot();
        System.out.println("Stand-in game started (not the real Minecraft). Commands:\n" + HELP + "\n" + command("screen"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (minecraft.isRunning() && (line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            if (line.trim().equals("quit")) break;
            System.out.println(command(line));
        }
        on(() -> { minecraft.stop(); return null; });
        System.exit(0);
    }

    /** Starts the game once: loads the mod and opens the title screen. */
    public static synchronized Minecraft boot() {
        if (minecraft != null) return minecraft;
        Bootstrap.bootStrap();
        Language.getInstance().load("minecraft");
        IEventBus modBus = BusBuilder.builder().build();
        loadMods(modBus);
        minecraft = new Minecraft();
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.runQueuedWork();
        on(() -> { minecraft.setScreen(new TitleScreen()); return null; });
        return minecraft;
    }

    /** Finds each META-INF/neoforge.mods.toml, loads its language and constructs its @Mod classes with the mod bus. */
    private static void loadMods(IEventBus modBus) {
        try {
            Enumeration<URL> tomls = Main.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                String text;
                try (var s = url.openStream()) { text = new String(s.readAllBytes(), StandardCharsets.UTF_8); }
                Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
                while (m.find()) Language.getInstance().load(m.group(1));
                String root = url.toString().substring(0, url.toString().length() - "META-INF/neoforge.mods.toml".length());
                if (root.startsWith("jar:")) {
                    try (FileSystem fs = FileSystems.newFileSystem(Path.of(new URL(root.substring(4, root.length() - 2)).toURI()))) {
                        constructMods(fs.getPath("/"), modBus);
                    }
                } else {
                    constructMods(Path.of(new URL(root).toURI()), modBus);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the mods", e);
        }
    }

    private static void constructMods(Path root, IEventBus modBus) throws Exception {
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Classes whose file name holds '$' are skipped, so a nested @Mod class is never
            // constructed here, unlike NeoForge, which scans every class file.
            files.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().contains("$"))
                 .forEach(p -> names.add(root.relativize(p).toString().replace('/', '.').replace('\\', '.').replaceAll("\\.class$", "")));
        }
        for (String name : names) {
            Class<?> c = Class.forName(name, false, Main.class.getClassLoader());
            // Only a public constructor taking just the mod bus is accepted here, unlike NeoForge,
            // which also accepts constructors that take the ModContainer and Dist in any mix.
            if (c.isAnnotationPresent(Mod.class)) c.getConstructor(IEventBus.class).newInstance(modBus);
        }
    }

    /** Runs one console line on the client thread and answers what it did. */
    public static String command(String line) {
        Minecraft mc = boot();
        String[] a = line.trim().split("\\s+", 2);
        String arg = a.length > 1 ? a[1] : "";
        try {
            String out = switch (a[0]) {
                case "world" -> on(() -> { mc.createWorld(); return "Entered a new world as Dev."; });
                case "lan" -> on(() -> { server(mc).publishServer(); return "Local game hosted (open to LAN)."; });
                case "join" -> onServer(mc, () -> {
                    IntegratedServer s = server(mc);
                    ServerPlayer p = new ServerPlayer(s, s.overworld(),
                            new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + arg).getBytes(StandardCharsets.UTF_8)), arg));
                    p.moveTo(4.5, -60, 4.5, 0, 0);
                    s.getPlayerList().placeNewPlayer(p);
                    return arg + " joined.";
                });
                case "say" -> onServer(mc, () -> {
                    String[] p = arg.split("\\s+", 2);
                    ServerPlayer sender = server(mc).getPlayerList().getPlayerByName(p[0]);
                    if (sender == null) return "No player " + p[0];
                    server(mc).getPlayerList().broadcastSystemMessage(Component.literal("<" + p[0] + "> " + (p.length > 1 ? p[1] : "")), false);
                    return p[0] + " said it.";
                });
                case "press" -> on(() -> press(mc, arg));
                case "key" -> on(() -> {
                    int key = Integer.parseInt(arg);
                    if (mc.screen != null) mc.screen.keyPressed(key, 0, 0);
                    else if (key == InputConstants.KEY_ESCAPE && mc.level != null) mc.setScreen(new PauseScreen(true));
                    return "Pressed key " + key + ".";
                });
                case "chat" -> on(() -> {
                    if (mc.player == null) return "Not in a world.";
                    ClientChatEvent event = NeoForge.EVENT_BUS.post(new ClientChatEvent(arg));
                    if (event.isCanceled() || event.getMessage().isEmpty()) return "Typed (kept from the server).";
                    if (event.getMessage().startsWith("/")) mc.player.connection.sendCommand(event.getMessage().substring(1));
                    else mc.player.connection.sendChat(event.getMessage());
                    return "Typed.";
                });
                case "pause" -> on(() -> { if (mc.level != null) mc.setScreen(new PauseScreen(true)); return "Paused."; });
                case "leave" -> on(() -> { mc.disconnect(); return "Left the world."; });
                case "screen" -> "";
                case "screenshot" -> on(() -> {
                    try { mc.saveScreenshot(Path.of(arg)); } catch (Exception e) { return "Cannot save: " + e.getMessage(); }
                    return "Saved " + Path.of(arg).toAbsolutePath() + ".";
                });
                case "wait" -> {
                    Thread.sleep(Long.parseLong(arg) * 50);
                    yield "Waited " + arg + " ticks.";
                }
                case "help" -> HELP;
                default -> "Unknown command '" + a[0] + "'. Commands:\n" + HELP;
            };
            Thread.sleep(150);
            return out + (out.isEmpty() ? "" : "\n") + on(() -> describe(mc));
        } catch (Exception e) {
            return "Failed: " + e;
        }
    }

    private static IntegratedServer server(Minecraft mc) {
        IntegratedServer s = mc.getSingleplayerServer();
        if (s == null) throw new IllegalStateException("Not in a world.");
        return s;
    }

    private static String press(Minecraft mc, String label) {
        if (mc.screen == null) return "No screen is open.";
        AbstractWidget found = null;
        for (GuiEventListener child : mc.screen.children()) {
            if (child instanceof AbstractWidget w && w.getMessage().getString().equalsIgnoreCase(label)) { found = w; break; }
        }
        if (found == null) return "No button '" + label + "' here.";
        found.mouseClicked(found.getX() + found.getWidth() / 2.0, found.getY() + found.getHeight() / 2.0, 0);
        return "Pressed '" + label + "'.";
    }

    private static String describe(Minecraft mc) {
        if (mc.screen == null) return "Screen: none (in game)";
        StringBuilder sb = new StringBuilder("Screen: " + mc.screen.getClass().getSimpleName());
        for (GuiEventListener child : mc.screen.children()) {
            if (child instanceof AbstractWidget w) sb.append(" [").append(w.getMessage().getString()).append(']');
        }
        return sb.toString();
    }

    private static <T> T on(Supplier<T> task) {
        try {
            return minecraft.submit(task).get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private static <T> T onServer(Minecraft mc, Supplier<T> task) throws Exception {
        var f = new java.util.concurrent.CompletableFuture<T>();
        server(mc).execute(() -> {
            try { f.complete(task.get()); } catch (Throwable t) { f.completeExceptionally(t); }
        });
        return f.get(20, TimeUnit.SECONDS);
    }
}
