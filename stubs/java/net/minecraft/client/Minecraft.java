// Stand-in for Minecraft's client (not the real game): a client thread at 20 ticks a second runs queued tasks and posts
// ClientTickEvent.Pre, ticks the local player, posts ClientTickEvent.Post. It holds the open screen, the world and its
// integrated server, and the chat.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger("Client");
    /** The GUI size: an 854x480 window at GUI scale 2. */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;

    public volatile LocalPlayer player;
    public volatile ClientLevel level;
    public volatile Screen screen;
    public volatile MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final Font font = new Font();
    private volatile IntegratedServer singleplayerServer;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = new Thread(this::run, "Render thread");
    private volatile boolean running = true;

    /**
     * The stub starts its own daemon client thread here, while the game runs its loop on the
     * thread that launched it.
     */
    public Minecraft() {
        instance = this;
        thread.setDaemon(true);
        thread.start();
    }

    public static Minecraft getInstance() { return instance; }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public boolean isRunning() { return running; }
    public boolean isSameThread() { return Thread.currentThread() == thread; }

    public void tell(Runnable task) { tasks.add(task); }

    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tell(task);
    }

    public <T> CompletableFuture<T> submit(Supplier<T> task) {
        CompletableFuture<T> f = new CompletableFuture<>();
        execute(() -> {
            try { f.complete(task.get()); } catch (Throwable t) { f.completeExceptionally(t); }
        });
        return f;
    }

    public void setScreen(Screen next) {
        if (next == null && level == null) next = new TitleScreen();
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    private boolean isPaused() {
        IntegratedServer s = singleplayerServer;
        return s != null && !s.isPublished() && screen != null && screen.isPauseScreen();
    }

    private void run() {
        while (running) {
            long next = System.nanoTime() + 50_000_000L;
            try {
                Runnable r;
                while ((r = tasks.poll()) != null) r.run();
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
                LocalPlayer p = player;
                if (p != null && !isPaused()) p.tick();
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            } catch (Throwable t) {
                LOGGER.error("Exception in the client tick", t);
            }
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try { Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L)); } catch (InterruptedException e) { return; }
            }
        }
    }

    /** Enters a new superflat singleplayer world as the local player "Dev". */
    public void createWorld() {
        if (level != null) disconnect();
        IntegratedServer server = new IntegratedServer(this);
        ServerPlayer sp = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev"));
        sp.moveTo(0.5, -60, 0.5, 0, 0);
        sp.connection = new ServerGamePacketListenerImpl(message -> tell(() -> receiveChat(message)));
        server.getPlayerList().placeNewPlayer(sp);
        server.start();
        singleplayerServer = server;
        level = new ClientLevel(this, server.overworld());
        gameMode = new MultiPlayerGameMode(server);
        player = new LocalPlayer(this, level, new ClientPacketListener(server, sp), sp);
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    /** Leaves the world: LoggingOut is posted, the integrated server stops, the title screen opens. */
    public void disconnect() {
        if (level == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        IntegratedServer server = singleplayerServer;
        singleplayerServer = null;
        player = null;
        level = null;
        gameMode = null;
        if (server != null) server.halt();
        setScreen(new TitleScreen());
    }

    public void stop() {
        disconnect();
        running = false;
    }

    /** A message reaching the client: ClientChatReceivedEvent first, then the chat unless cancelled. */
    public void receiveChat(Component message) {
        ClientChatReceivedEvent event = NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(message));
        if (!event.isCanceled()) showChat(event.getMessage());
    }

    public void showChat(Component message) {
        Main.CHAT.add(message.getString());
        System.out.println("[CHAT] " + message.getString());
    }

    /** Draws the open screen (or a plain sky and ground in a world) and saves it as a PNG. */
    public void saveScreenshot(Path file) throws IOException {
        int scale = 2;
        BufferedImage image = new BufferedImage(GUI_WIDTH * scale, GUI_HEIGHT * scale, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(image, scale);
        // In the stub a world shows only as two flat bands of sky and ground, not the rendered
        // terrain the game would draw.
        if (level != null) {
            g.fill(0, 0, GUI_WIDTH, GUI_HEIGHT / 2, 0xFF7BA4FF);
            g.fill(0, GUI_HEIGHT / 2, GUI_WIDTH, GUI_HEIGHT, 0xFF5A8F32);
        } else {
            g.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF3C2A1C);
        }
        if (screen != null) screen.render(g, -1, -1, 0);
        ImageIO.write(image, "png", file.toFile());
    }
}
