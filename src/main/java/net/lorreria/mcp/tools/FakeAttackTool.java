/*
 * Exposes the bot's attack as an MCP tool. execute reads an optional range, passes it to
 * FakePlayerManager.attack and wraps the returned JSON in a single text content item. Unlike the
 * other tools, execute itself does no server-thread hand-off and no waiting.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.mcp.McpTool;

public class FakeAttackTool implements McpTool {
    private static final Gson GSON = new Gson();

    @Override public String getName() { return "fake_attack"; }

    @Override
    public String getDescription() {
        return "Make the fake bot attack the nearest entity within range (default 4 blocks).";
    }

    @Override
    public JsonObject getInputSchema() {
        // The one optional numeric range property advertises a default of 4; the schema has no
        // "required" array.
        JsonObject rangeSchema = new JsonObject();
        rangeSchema.addProperty("type", "number");
        rangeSchema.addProperty("description", "Attack range in blocks (default: 4)");
        rangeSchema.addProperty("default", 4);

        JsonObject props = new JsonObject();
        props.add("range", rangeSchema);

        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // A missing range falls back to 4.0 here, because the schema default is only advertised
        // and is not applied to args.
        double range = args.has("range") ? args.get("range").getAsDouble() : 4.0;
        return wrap(FakePlayerManager.attack(range));
    }

    /**
     * Same envelope as the other tools: one text item holding the Gson-serialized result.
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
