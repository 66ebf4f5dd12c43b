/*
 * An argument-free MCP tool: execute calls FakePlayerManager.remove and returns that JSON,
 * serialized by Gson, as the text of one MCP content item.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.mcp.McpTool;

/**
 * Removal is delegated entirely to FakePlayerManager.remove, which saves the bot's inventory
 * before the bot leaves the world.
 */
public class FakeRemoveTool implements McpTool {
    private static final Gson GSON = new Gson();
    @Override public String getName() { return "fake_remove"; }
    @Override public String getDescription() {
        return "Remove the fake bot player from the world. " +
               "Its inventory is saved and restored by the next fake_spawn.";
    }
    @Override public JsonObject getInputSchema() {
        // No properties and an empty required list, so any arguments sent are ignored.
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", new JsonObject());
        schema.add("required", new JsonArray());
        return schema;
    }
    @Override
    public JsonObject execute(JsonObject args) {
        // args is not read. Success or failure is whatever the manager's reply says.
        return wrap(FakePlayerManager.remove());
    }
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject(); JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text"); item.addProperty("text", GSON.toJson(r));
        content.add(item); result.add("content", content); return result;
    }
}
