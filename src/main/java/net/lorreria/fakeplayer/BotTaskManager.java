package net.lorreria.fakeplayer;

import com.mojang.logging.LogUtils;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.slf4j.Logger;

/**
 * Coordinates a single active task for the fake player.
 * Call {@link #tick()} every server tick.
 *
 * setTask() returns a CompletableFuture<String> that completes when the task
 * finishes (completed, failed, or cancelled). If a new task replaces an active
 * one, the old future is completed with "cancelled".
 */
public final class BotTaskManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Volatile so that writes made off the server thread are seen by tick() on the server thread.
     */
    private static volatile BotTask currentTask = null;
    private static volatile CompletableFuture<String> completionFuture = null;

    private BotTaskManager() {}

    /**
     * Install a new task, cancelling any current one.
     *
     * @return a future that completes with result() when the task finishes
     */
    public static synchronized CompletableFuture<String> setTask(BotTask task) {
        CompletableFuture<String> prev = completionFuture;
        if (prev != null && !prev.isDone()) {
            // The old task is simply dropped and never ticks again. Its waiter gets "cancelled".
            prev.complete("cancelled");
        }
        currentTask = task;
        completionFuture = new CompletableFuture<>();
        return completionFuture;
    }

    public static synchronized void cancelTask() {
        currentTask = null;
        CompletableFuture<String> f = completionFuture;
        if (f != null && !f.isDone()) f.complete("cancelled");
        // Safe to call when idle, because every step tolerates null.
        completionFuture = null;
    }

    public static String getStatus() {
        return currentTask == null ? "idle" : currentTask.status();
    }

    public static boolean isBusy() {
        return currentTask != null;
    }

    /**
     * Called from ServerTickHandler every server tick.
     */
    public static synchronized void tick() {
        FakePlayer bot = FakePlayerManager.getBot();
        if (bot == null || bot.isRemoved()) return;

        if (currentTask == null) return;
        ServerLevel level = (ServerLevel) bot.level();

        try {
            boolean done = currentTask.tick(bot, level);
            if (done) {
                // The result is read before the fields are cleared, while the task is still
                // current.
                String result = currentTask.result();
                BotTask finished = currentTask;
                currentTask = null;

                // Complete the future for any waiting caller
                CompletableFuture<String> f = completionFuture;
                // Both fields are cleared before completing. A continuation that runs inline and
                // calls setTask therefore keeps its new task.
                completionFuture = null;
                if (f != null && !f.isDone()) f.complete(result);

                // Speak the completion result as the bot
                botSay(bot, "✓ " + finished.status());
            }
        } catch (Exception e) {
            // A throwing task ends like a finished one, but its future completes exceptionally
            // instead of with a string.
            LOGGER.error("[ClaudeBot] Task error: {}", e.getMessage(), e);
            String errMsg = "Ошибка: " + e.getMessage();
            botSay(bot, errMsg);
            currentTask = null;

            CompletableFuture<String> f = completionFuture;
            completionFuture = null;
            if (f != null && !f.isDone()) f.completeExceptionally(e);
        }
    }

    /** Broadcast a chat message as the bot (visible to all players). */
    public static void botSay(FakePlayer bot, String message) {
        if (bot == null) return;
        try {
            // The "<name> text" shape matches the sender pattern that ChatCommandHandler parses.
            // Passing false sends it to chat, not the action bar.
            bot.level().getServer().getPlayerList()
                    .broadcastSystemMessage(
                            Component.literal("<" + bot.getName().getString() + "> " + message),
                            false);
        } catch (Exception ignored) {}
    }
}
