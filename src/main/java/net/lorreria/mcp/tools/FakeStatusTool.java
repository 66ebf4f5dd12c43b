/*
 * An argument-free MCP tool that reports the bot's state. It serializes the
 * FakePlayerManager.status reply with Gson into the text of a single MCP content item.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.mcp.McpTool;

/**
 * Passes FakePlayerManager.status back unchanged: {"spawned":false} without a bot, otherwise its
 * name, position, health and rotation.
 */
public class FakeStatusTool implements McpTool {
    private static final Gson GSON = new Gson();
    @Override public String getName() { return "fake_status"; }
    @Override public String getDescription() {
        return "Get the fake bot's status: whether it is spawned, its name, position (x y z), health, yaw and pitch.";
    }
    @Override public JsonObject getInputSchema() {
        // Same empty schema as fake_remove: no properties and nothing required.
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", new JsonObject());
        schema.add("required", new JsonArray());
        return schema;
    }
    @Override
    public JsonObject execute(JsonObject args) {
        return wrap(FakePlayerManager.status());
    }
    /**
     * Gson turns the status object into compact JSON text, so a client must parse that text again
     * to read fields such as spawned.
     */
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject(); JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text"); item.addProperty("text", GSON.toJson(r));
        content.add(item); result.add("content", content); return result;
    }
}
