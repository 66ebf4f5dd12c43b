/*
 * Runs one bot task on the integrated server thread and blocks the calling thread until the task
 * finishes, times out or fails, returning the outcome in an MCP-style envelope. run posts the work
 * to the server, where the task is built from the current bot, registered with BotTaskManager and
 * given a completion handler that fills toolFuture. The caller waits on toolFuture with 10 seconds
 * of grace beyond the task's own timeout. error and wrap share the envelope: a "content" array
 * holding one text item whose text is the result JSON as a string.
 */
package net.lorreria.mcp;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import net.lorreria.fakeplayer.BotTask;
import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.neoforge.common.util.FakePlayer;

/** Sets a bot task, waits up to timeoutSecs, returns result or error. */
public final class TaskRunner {
    private TaskRunner() {}

    /**
     * @param taskFactory produces a BotTask once the bot exists on the server thread
     * @param timeoutSecs user-requested cap (≤15 treated as "don't cancel on timeout")
     */
    public static JsonObject run(Function<FakePlayer, BotTask> taskFactory, int timeoutSecs, String description) {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer singleplayerServer = mc.getSingleplayerServer();
        if (singleplayerServer == null) {
            // error already wraps its result, so it is returned without another wrap call.
            return error(ServerVerification.getUnavailableReason());
        }
        // With timeoutSecs of 15 or less a timeout is reported as progress and the task keeps
        // running; above 15 a timeout cancels it. For example, 10 selects short mode and 30 does
        // not.
        boolean shortMode = timeoutSecs <= 15;
        CompletableFuture<JsonObject> toolFuture = new CompletableFuture<>();
        // The bot lookup, task creation and registration all happen on the server thread; the
        // calling thread only waits on toolFuture.
        singleplayerServer.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) {
                toolFuture.complete(FakePlayerManager.error("Bot not spawned."));
                return;
            }
            try {
                BotTask task = taskFactory.apply(bot);
                CompletableFuture<String> taskDone = BotTaskManager.setTask(task);
                // orTimeout completes taskDone exceptionally after timeoutSecs, which sends it to
                // the ex branch below; any other exceptional completion of the task takes that
                // branch too.
                taskDone.orTimeout(timeoutSecs, TimeUnit.SECONDS).whenComplete((taskResult, ex) -> {
                    // Only the first outcome is reported; a later completion finds toolFuture
                    // already done and stops here.
                    if (toolFuture.isDone()) return;
                    // The bot is looked up again when the task completes, and its position is
                    // reported with one decimal place; a null bot gives "unknown".
                    FakePlayer currentBot = FakePlayerManager.getBot();
                    String pos = currentBot != null
                            ? String.format("%.1f %.1f %.1f", currentBot.getX(), currentBot.getY(), currentBot.getZ())
                            : "unknown";
                    if (ex != null) {
                        // Short mode answers ok with status in_progress and does not cancel, so
                        // the task stays registered and keeps running after this call returns.
                        if (shortMode) {
                            JsonObject prog = new JsonObject();
                            prog.addProperty("ok", true);
                            prog.addProperty("status", "in_progress");
                            prog.addProperty("bot_pos", pos);
                            prog.addProperty("note", "Still walking. Call bot_scan to check, then fake_walk again or fake_stop.");
                            toolFuture.complete(prog);
                        } else {
                            // Long mode cancels the task before reporting the timeout, so the bot
                            // does not keep acting after an error.
                            BotTaskManager.cancelTask();
                            toolFuture.complete(FakePlayerManager.error("Timeout after " + timeoutSecs + "s — bot at " + pos));
                        }
                    } else {
                        JsonObject ok = new JsonObject();
                        ok.addProperty("ok", true);
                        ok.addProperty("status", "done");
                        ok.addProperty("result", taskResult);
                        ok.addProperty("bot_pos", pos);
                        toolFuture.complete(ok);
                    }
                });
            } catch (Exception e) {
                toolFuture.complete(FakePlayerManager.error("Task setup error: " + e.getMessage()));
            }
        });
        try {
            // The wait is timeoutSecs plus 10 seconds (20 gives 30), which leaves the server
            // thread time past the task's own timeout to deliver its answer; if this wait fails or
            // expires, the task is cancelled and a "Tool error" is returned.
            JsonObject r = toolFuture.get(timeoutSecs + 10, TimeUnit.SECONDS);
            return wrap(r);
        } catch (Exception e) {
            BotTaskManager.cancelTask();
            return wrap(FakePlayerManager.error("Tool error: " + e.getMessage()));
        }
    }

    /**
     * Builds {"ok":false,"error":msg} and returns it already wrapped.
     */
    public static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("error", msg);
        return wrap(o);
    }

    private static JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("type", "text");
        item.addProperty("text", r.toString());
        content.add(item);
        result.add("content", content);
        return result;
    }
}
