/*
 * A thin MCP wrapper around FakePlayerManager.dig. execute reads integer x, y and z, passes them
 * on, and returns the manager's JSON reply, serialized with Gson, as the text of a single MCP
 * content item.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.mcp.McpTool;

/**
 * Breaks one block at once through FakePlayerManager.dig, dropping its items. Air is answered
 * with an error by the manager.
 */
public class FakeDigTool implements McpTool {
    private static final Gson GSON = new Gson();
    @Override public String getName() { return "fake_dig"; }
    @Override public String getDescription() {
        return "Break the block at X Y Z as the bot. The block drops its items.";
    }
    @Override public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        // Declares x, y and z as number properties described as "X coordinate", "Y coordinate" and
        // "Z coordinate".
        for (String n : new String[]{"x","y","z"}) { JsonObject p = new JsonObject(); p.addProperty("type","number"); p.addProperty("description", n.toUpperCase()+" coordinate"); props.add(n, p); }
        JsonArray req = new JsonArray(); req.add("x"); req.add("y"); req.add("z");
        JsonObject s = new JsonObject(); s.addProperty("type","object"); s.add("properties", props); s.add("required", req);
        return s;
    }
    @Override
    public JsonObject execute(JsonObject args) {
        // getAsInt truncates fractions, so 64.9 gives 64. A missing key throws from get before the
        // manager is called.
        int x = args.get("x").getAsInt(), y = args.get("y").getAsInt(), z = args.get("z").getAsInt();
        return wrap(FakePlayerManager.dig(x, y, z));
    }
    /**
     * The manager's reply is not inspected, so any error it reports goes back inside the text as
     * well.
     */
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject(); JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text"); item.addProperty("text", GSON.toJson(r));
        content.add(item); result.add("content", content); return result;
    }
}
