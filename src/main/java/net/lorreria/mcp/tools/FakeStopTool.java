/*
 * Cancels the bot's current task by scheduling BotTaskManager.cancelTask on the integrated server
 * thread, then blocks the caller until that job runs. The lambda completes a CompletableFuture
 * with a fixed success message, and execute waits up to five seconds for it. wrap turns whatever
 * object results into one text content item. Outside singleplayer nothing is scheduled and an
 * error is returned at once.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;

public class FakeStopTool implements McpTool {
    private static final Gson GSON = new Gson();
    @Override public String getName() { return "fake_stop"; }
    @Override public String getDescription() {
        return "Stop whatever the bot is currently doing (walking, harvesting, building, following). Immediately cancels the active task.";
    }
    /**
     * Takes no arguments; the empty properties and required array let callers send {}.
     */
    @Override public JsonObject getInputSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", new JsonObject());
        schema.add("required", new JsonArray());
        return schema;
    }
    @Override
    public JsonObject execute(JsonObject args) {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer singleplayerServer = mc.getSingleplayerServer();
        if (singleplayerServer == null)
            return wrap(FakePlayerManager.error("Not in singleplayer"));
        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        // The cancel is queued onto the thread that runs server ticks, so it never overlaps a tick
        // in progress.
        singleplayerServer.execute(() -> { BotTaskManager.cancelTask(); future.complete(FakePlayerManager.ok("Task cancelled. Bot is idle.")); });
        // If the job has not run within five seconds, the TimeoutException is caught and its
        // message returned as an error; the queued job can still run later and cancel the task.
        try { return wrap(future.get(5, TimeUnit.SECONDS)); }
        catch (Exception e) { return wrap(FakePlayerManager.error(e.getMessage())); }
    }
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject(); JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text"); item.addProperty("text", GSON.toJson(r));
        content.add(item); result.add("content", content); return result;
    }
}
