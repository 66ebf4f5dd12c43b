/*
 * Sets the fake player to follow a player by name in response to a tool call. execute schedules
 * work on the integrated server thread, which checks the bot, chooses the player name and installs
 * a FollowTask through BotTaskManager. It then waits up to five seconds for the reply. The reply
 * only confirms that the task was installed.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.fakeplayer.tasks.FollowTask;
import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.neoforge.common.util.FakePlayer;

public class FakeFollowTool implements McpTool {
    private static final Gson GSON = new Gson();

    @Override public String getName() { return "fake_follow"; }
    @Override public String getDescription() {
        return "Make the bot follow a player. 'player': player name (default: nearest player). " +
               "Bot runs toward the player and stops 3 blocks away. Stops when fake_stop is called.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject p = new JsonObject();
        p.addProperty("type", "string");
        p.addProperty("description", "Player name to follow (leave empty for nearest)");
        props.add("player", p);
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        // The required list is empty, so the player argument may be left out.
        schema.add("required", new JsonArray());
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer srv = mc.getSingleplayerServer();
        if (srv == null) return wrap(FakePlayerManager.error("Not in singleplayer"));

        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        srv.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) {
                future.complete(FakePlayerManager.error("Bot not spawned"));
                return;
            }
            // An absent or empty player argument falls back to the local client player's name; if
            // there is no client player either, the name stays empty and the next check rejects
            // it.
            String playerName = (args.has("player") && !args.get("player").getAsString().isEmpty())
                ? args.get("player").getAsString()
                : (mc.player != null ? mc.player.getName().getString() : "");
            if (playerName.isEmpty()) {
                future.complete(FakePlayerManager.error("No player specified"));
                return;
            }
            // Only the name string is handed over; this method does not look the player up.
            BotTaskManager.setTask(new FollowTask(playerName));
            future.complete(FakePlayerManager.ok("Following " + playerName + ". Use fake_stop to stop."));
        });

        // Any exception from the wait, including the five-second time-out, is returned as an error
        // result carrying the exception message.
        try { return wrap(future.get(5, TimeUnit.SECONDS)); }
        catch (Exception e) { return wrap(FakePlayerManager.error(e.getMessage())); }
    }

    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("type", "text");
        item.addProperty("text", GSON.toJson(r));
        content.add(item);
        result.add("content", content);
        return result;
    }
}
