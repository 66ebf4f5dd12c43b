package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.mcp.McpTool;

/**
 * Teleports the bot through FakePlayerManager.teleport. An absent y is passed as -1, which the
 * manager replaces with the ground height of the column.
 */
public class FakeTpTool implements McpTool {
    private static final Gson GSON = new Gson();
    @Override public String getName() { return "fake_tp"; }
    @Override public String getDescription() {
        return "Teleport the bot to X Y Z instantly. " +
               "y=-1 or omitted = auto ground level.";
    }
    @Override public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject xp = new JsonObject(); xp.addProperty("type","number"); props.add("x", xp);
        JsonObject yp = new JsonObject(); yp.addProperty("type","number"); yp.addProperty("description","Y coord (-1 = auto ground)"); props.add("y", yp);
        JsonObject zp = new JsonObject(); zp.addProperty("type","number"); props.add("z", zp);
        JsonArray req = new JsonArray(); req.add("x"); req.add("z");
        JsonObject s = new JsonObject(); s.addProperty("type","object"); s.add("properties", props); s.add("required", req);
        return s;
    }
    @Override
    public JsonObject execute(JsonObject args) {
        // x and z are read without has(), so a missing one fails here before the bot is touched.
        double x = args.get("x").getAsDouble(), z = args.get("z").getAsDouble();
        double y = args.has("y") ? args.get("y").getAsDouble() : -1;
        return wrap(FakePlayerManager.teleport(x, y, z));
    }
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject(); JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text"); item.addProperty("text", GSON.toJson(r));
        content.add(item); result.add("content", content); return result;
    }
}
