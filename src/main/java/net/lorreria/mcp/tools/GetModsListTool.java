package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.TreeSet;

import net.lorreria.fakeplayer.ModBlockRegistry;
import net.lorreria.mcp.McpTool;

/**
 * MCP tool: get_mods_list
 * Lists the mods whose blocks the game holds, with their logs, leaves and ores, as JSON.
 */
public class GetModsListTool implements McpTool {

    private static final Gson GSON = new Gson();

    @Override public String getName() { return "get_mods_list"; }

    @Override
    public String getDescription() {
        return "List the mods (including minecraft) whose logs, leaves or ores are in the game, "
             + "with the block ids per mod and category. Use these ids with find_block.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", new JsonObject());
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // The block registry is fixed once the game has started, so it is read on the calling
        // thread instead of the game thread.
        JsonArray mods = new JsonArray();
        for (String mod : new TreeSet<>(ModBlockRegistry.modsWithBlocks())) mods.add(mod);

        JsonObject info = new JsonObject();
        info.add("mods", mods);
        // mod id → "logs" / "leaves" / "ores" → block ids; a category without blocks is absent.
        info.add("blocks", GSON.toJsonTree(ModBlockRegistry.summary()));
        return textResult(GSON.toJson(info));
    }

    private JsonObject textResult(String text) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("type", "text"); item.addProperty("text", text);
        content.add(item); result.add("content", content);
        return result;
    }
}
