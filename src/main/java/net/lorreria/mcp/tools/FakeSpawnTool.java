/*
 * Spawns the bot under a chosen name and returns the spawn outcome as a single text item. execute
 * reads the optional username and hands it to FakePlayerManager.spawn. wrap then serialises the
 * returned JSON object into the content array.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.mcp.McpTool;

public class FakeSpawnTool implements McpTool {
    private static final Gson GSON = new Gson();
    @Override public String getName() { return "fake_spawn"; }
    @Override public String getDescription() {
        return "Spawn a fake bot player in the world next to you. " +
               "Requires singleplayer or LAN world. " +
               "The bot appears as a real player and can be controlled via fake_tp, fake_dig, fake_chat, etc.";
    }
    /**
     * Only username is declared and none is required, so an empty argument object is valid and
     * falls back to the default name.
     */
    @Override public JsonObject getInputSchema() {
        JsonObject usernameSchema = new JsonObject();
        usernameSchema.addProperty("type", "string");
        usernameSchema.addProperty("description", "Bot name shown in game (default: ClaudeBot)");
        JsonObject props = new JsonObject();
        props.add("username", usernameSchema);
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        return schema;
    }
    @Override
    public JsonObject execute(JsonObject args) {
        String username = args.has("username") ? args.get("username").getAsString() : "ClaudeBot";
        return wrap(FakePlayerManager.spawn(username));
    }
    /**
     * Wraps any result object as {"content":[{"type":"text","text":<JSON string>}]}, so callers
     * receive the payload as escaped JSON text rather than as nested objects.
     */
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject(); JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text"); item.addProperty("text", GSON.toJson(r));
        content.add(item); result.add("content", content); return result;
    }
}
