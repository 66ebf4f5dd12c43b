/*
 * Starts a boat crossing toward a destination X/Z for the fake player in response to a tool call.
 * execute reads both coordinates, then schedules a task on the integrated server thread. That task
 * checks that the bot exists and installs a BoatCrossTask through BotTaskManager, and execute
 * waits up to five seconds for this confirmation. The reply only confirms that the task was
 * started; the crossing runs afterwards and its outcome is not reported here. Results are wrapped
 * as a JSON string inside a single text content item.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.fakeplayer.tasks.BoatCrossTask;
import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Crosses a body of water via boat to reach a given destination.
 * Bot automatically gathers wood, crafts boat, walks to water, sails, exits at end.
 *
 * Usage: fake_ferry x z
 */
public class FakeFerryTool implements McpTool {
    private static final Gson GSON = new Gson();

    @Override public String getName() { return "fake_ferry"; }

    @Override
    public String getDescription() {
        return "Cross a body of water by boat to reach destination X Z. " +
               "The bot automatically: gathers wood if needed, crafts a boat, walks to the water edge, " +
               "gets in the boat, sails to the destination, and exits on arrival.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject x = new JsonObject(); x.addProperty("type", "number");
        x.addProperty("description", "Destination X coordinate (on the other side of the water)");
        props.add("x", x);
        JsonObject z = new JsonObject(); z.addProperty("type", "number");
        z.addProperty("description", "Destination Z coordinate (on the other side of the water)");
        props.add("z", z);
        JsonArray req = new JsonArray(); req.add("x"); req.add("z");
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        schema.add("required", req);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // Both keys are read directly, so the schema's required list is a precondition; this
        // happens before the singleplayer check.
        double destX = args.get("x").getAsDouble();
        double destZ = args.get("z").getAsDouble();

        Minecraft mc = Minecraft.getInstance();
        IntegratedServer srv = mc.getSingleplayerServer();
        if (srv == null) return wrap(FakePlayerManager.error("Not in singleplayer world"));

        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        srv.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) {
                future.complete(FakePlayerManager.error("Bot not spawned. Call fake_spawn first."));
                return;
            }
            // The call returns without waiting for the crossing, so the tool replies while the bot
            // is still working.
            BotTaskManager.setTask(new BoatCrossTask(destX, destZ));
            // %.0f rounds the coordinates for display, so a destination of 120.6, -45.2 prints as
            // (121, -45).
            future.complete(FakePlayerManager.ok(String.format(
                "Starting boat crossing to (%.0f, %.0f). Bot will gather wood, craft a boat, " +
                "sail there, and exit on arrival.",
                destX, destZ)));
        });

        try {
            // Five seconds only has to cover the server thread picking up the scheduling task; any
            // exception during the wait becomes an error result.
            return wrap(future.get(5, TimeUnit.SECONDS));
        } catch (Exception e) {
            return wrap(FakePlayerManager.error("Error: " + e.getMessage()));
        }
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
