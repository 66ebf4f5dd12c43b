// Stand-in for Minecraft's MinecraftServer (not the real game): its own thread at 20 ticks a second runs queued
// tasks, posts ServerTickEvent.Pre, ticks the world's non-player entities and posts ServerTickEvent.Post.
package net.minecraft.server;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");

    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerLevel overworld = new ServerLevel(this);
    private final Thread thread = new Thread(this::runServer, "Server thread");
    private volatile boolean running;

    public ServerLevel overworld() { return overworld; }
    /** The one world here is the overworld. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return Level.OVERWORLD.equals(dimension) ? overworld : null; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public boolean isSameThread() { return Thread.currentThread() == thread; }

    /** Whether this tick should skip the world (a pause menu in singleplayer). */
    protected boolean isPaused() { return false; }

    /** Runs the task now on the server thread, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    public void start() {
        running = true;
        thread.setDaemon(true);
        thread.start();
    }

    public void halt() {
        running = false;
        if (!isSameThread()) {
            try { thread.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    private void runServer() {
        while (running) {
            long next = System.nanoTime() + 50_000_000L;
            try {
                Runnable r;
                while ((r = tasks.poll()) != null) r.run();
                if (!isPaused()) {
                    NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
                    overworld.tick();
                    NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
                }
            } catch (Exception e) {
                LOGGER.error("Exception ticking the server", e);
            }
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try { Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L)); } catch (InterruptedException e) { return; }
            }
        }
    }
}
