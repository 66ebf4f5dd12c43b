/*
 * Starts an endless patrol of the fake player over a list of waypoints. execute checks the array
 * shape on the calling thread, then schedules the rest on the integrated server's thread. There
 * each object entry is turned into a BlockPos, with a missing or -1 y filled from the heightmap,
 * and a PatrolTask is handed to BotTaskManager. The caller blocks on a CompletableFuture for up to
 * five seconds. Every outcome, success or error, is passed through wrap into one text content
 * item.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.fakeplayer.tasks.PatrolTask;
import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Patrol between waypoints in a loop indefinitely.
 * waypoints: array of {x,z} or {x,y,z} objects. y=-1 = auto ground-detect.
 */
public class FakePatrolTool implements McpTool {

    /**
     * Used only by wrap, to turn the result object into the text of the content item.
     */
    private static final Gson GSON = new Gson();

    @Override public String getName() { return "fake_patrol"; }

    @Override
    public String getDescription() {
        return "Make the bot patrol (loop) between a list of waypoints indefinitely. " +
               "waypoints: array of {x, z} or {x, y, z} objects. y=-1 auto-detects ground. " +
               "Use fake_stop to cancel. " +
               "Example: [{\"x\":100,\"z\":200},{\"x\":150,\"z\":250}]";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject wpItem = new JsonObject(); wpItem.addProperty("type","object");
        JsonObject wpProps = new JsonObject();
        JsonObject xp = new JsonObject(); xp.addProperty("type","number"); wpProps.add("x", xp);
        JsonObject yp = new JsonObject(); yp.addProperty("type","number"); yp.addProperty("description","Y coord (-1 = auto ground)"); wpProps.add("y", yp);
        JsonObject zp = new JsonObject(); zp.addProperty("type","number"); wpProps.add("z", zp);
        wpItem.add("properties", wpProps);
        JsonArray wpReq = new JsonArray(); wpReq.add("x"); wpReq.add("z"); wpItem.add("required", wpReq);
        // minItems is only advice to the client, so execute checks the count itself: first on the
        // raw array, then again after non-object entries are skipped.
        JsonObject wps = new JsonObject(); wps.addProperty("type","array"); wps.add("items", wpItem); wps.addProperty("minItems",2); wps.addProperty("description","List of waypoints to patrol (minimum 2)"); props.add("waypoints", wps);
        JsonArray req = new JsonArray(); req.add("waypoints");
        JsonObject schema = new JsonObject(); schema.addProperty("type","object"); schema.add("properties", props); schema.add("required", req);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // Validate the input shape before handing off to the server thread
        if (!args.has("waypoints") || !args.get("waypoints").isJsonArray()) {
            return wrap(FakePlayerManager.error("waypoints must be a JSON array"));
        }
        JsonArray rawWps = args.getAsJsonArray("waypoints");
        // Non-object entries still count at this point, which is why the parsed list is checked
        // again on the server thread.
        if (rawWps.size() < 2) return wrap(FakePlayerManager.error("Need at least 2 waypoints"));

        Minecraft mc = Minecraft.getInstance();
        // getSingleplayerServer is null when no integrated server is running, for example on the
        // title screen or while connected to a remote server.
        MinecraftServer server = mc.getSingleplayerServer();
        if (server == null) return wrap(FakePlayerManager.error("Not in singleplayer world"));

        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        // The bot lookup, the world reads and the task change run on the server thread. Each path
        // completes the future, so the wait below ends as soon as the job finishes.
        server.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) { future.complete(FakePlayerManager.error("Bot not spawned")); return; }
            ServerLevel level = (ServerLevel) bot.level();

            List<BlockPos> waypoints = new ArrayList<>();
            for (JsonElement el : rawWps) {
                // Non-object entries are dropped silently, so [{"x":1,"z":2}, 5, {"x":3,"z":4}]
                // yields two waypoints.
                if (!el.isJsonObject()) continue;
                JsonObject wp = el.getAsJsonObject();
                // A missing x or z falls back to the bot's own coordinate, cast toward zero, so
                // -3.7 becomes -3 rather than -4.
                int x = wp.has("x") ? wp.get("x").getAsInt() : (int) bot.getX();
                int z = wp.has("z") ? wp.get("z").getAsInt() : (int) bot.getZ();
                int y;
                if (wp.has("y") && wp.get("y").getAsInt() != -1) {
                    y = wp.get("y").getAsInt();
                } else {
                    // The heightmap returns the first Y above the top motion-blocking, non-leaf
                    // block, so the waypoint sits at standing height on the ground.
                    y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                }
                waypoints.add(new BlockPos(x, y, z));
            }
            // For example, three entries of which only one is an object fail here.
            if (waypoints.size() < 2) { future.complete(FakePlayerManager.error("Failed to parse waypoints")); return; }
            BotTaskManager.setTask(new PatrolTask(waypoints));
            future.complete(FakePlayerManager.ok("Patrolling " + waypoints.size() + " waypoints. Use fake_stop to cancel."));
        });

        try {
            // Waits at most five seconds for the server job. A timeout or an interruption is
            // turned into an error result.
            return wrap(future.get(5, TimeUnit.SECONDS));
        } catch (Exception e) {
            return wrap(FakePlayerManager.error("Error: " + e.getMessage()));
        }
    }

    /**
     * Builds the MCP tool-result shape: a content array holding one text item, whose text is the
     * JSON string of r.
     */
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
