/*
 * Reports the client's current world state as one MCP text content item carrying a JSON string:
 * time within the day, a named phase of the day, rain and thunder flags, difficulty and dimension.
 * It uses the same envelope as the player tool, and it returns "Not in a world" when no level is
 * loaded. No arguments are read.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;

/**
 * MCP tool: get_world_info
 * Returns world state: time of day, weather, difficulty, dimension.
 */
public class GetWorldInfoTool implements McpTool {

    private static final Gson GSON = new Gson();

    @Override public String getName() { return "get_world_info"; }

    @Override
    public String getDescription() {
        return "Get world info: time of day, weather (rain/thunder), difficulty, dimension.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", new JsonObject());
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject arguments) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject text = new JsonObject();
        text.addProperty("type", "text");

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            text.addProperty("text", "Not in a world");
            content.add(text);
            result.add("content", content);
            return result;
        }

        var level = mc.level;

        // getDayTime keeps counting across days, so the modulo keeps only the position within one
        // 24000-tick day; for example, 30000 reduces to 6000.
        long dayTime = level.getDayTime() % 24000;
        String timeOfDay;
        // The checks run in order against upper bounds, giving bands [0,6000) morning,
        // [6000,12000) afternoon, [12000,13000) sunset, [13000,18000) night and the rest
        // late_night; 6000 therefore maps to afternoon.
        if      (dayTime < 6000)  timeOfDay = "morning";
        else if (dayTime < 12000) timeOfDay = "afternoon";
        else if (dayTime < 13000) timeOfDay = "sunset";
        else if (dayTime < 18000) timeOfDay = "night";
        else                       timeOfDay = "late_night";

        JsonObject info = new JsonObject();
        // This reports the reduced value, not the raw world counter.
        info.addProperty("dayTime",     dayTime);
        info.addProperty("timeOfDay",   timeOfDay);
        info.addProperty("isRaining",   level.isRaining());
        info.addProperty("isThundering",level.isThundering());
        // The serialized name is the lowercase identifier, for example "normal".
        info.addProperty("difficulty",  level.getDifficulty().getSerializedName());
        info.addProperty("dimension",   level.dimension().location().toString());

        text.addProperty("text", GSON.toJson(info));
        content.add(text);
        result.add("content", content);
        return result;
    }
}
