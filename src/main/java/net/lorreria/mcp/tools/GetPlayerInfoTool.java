/*
 * Reports the local player's state as one MCP text content item whose text is a JSON string.
 * execute reads the client through Minecraft.getInstance(), gathers name, rounded position,
 * health, food, biome, dimension and movement flags into a flat JsonObject, and serializes it with
 * a shared Gson. With no player or level loaded it returns the same envelope carrying a plain
 * message instead of JSON. The input schema declares no properties, and execute never reads its
 * arguments.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;

/**
 * MCP tool: get_player_info
 * Returns current player state as JSON.
 */
public class GetPlayerInfoTool implements McpTool {

    /**
     * Gson instances are thread-safe and reusable, so one static instance serializes every result.
     */
    private static final Gson GSON = new Gson();

    @Override public String getName() { return "get_player_info"; }

    @Override
    public String getDescription() {
        return "Get current player info: name, coordinates (x/y/z), health, hunger, "
             + "biome, dimension, movement state.";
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
        // Both are needed: player supplies position and stats, level supplies biome and dimension,
        // so either being null would fail the reads below.
        if (mc.player == null || mc.level == null) {
            text.addProperty("text", "No player in game");
            content.add(text);
            result.add("content", content);
            return result;
        }

        var player = mc.player;
        var level  = mc.level;
        var blockPos = player.blockPosition();
        // unwrapKey is empty when the biome holder is not bound to a registry key, giving
        // "unknown"; otherwise the key location prints as namespace:path, such as
        // "minecraft:plains".
        String biomeName = level.getBiome(blockPos)
                .unwrapKey()
                .map(k -> k.location().toString())
                .orElse("unknown");

        JsonObject info = new JsonObject();
        info.addProperty("name", player.getName().getString());

        JsonObject pos = new JsonObject();
        // Rounds to two decimals: 12.3456 becomes 1234.56, Math.round gives 1235, and dividing by
        // 100.0 gives 12.35 as a double.
        pos.addProperty("x", Math.round(player.getX() * 100.0) / 100.0);
        pos.addProperty("y", Math.round(player.getY() * 100.0) / 100.0);
        pos.addProperty("z", Math.round(player.getZ() * 100.0) / 100.0);
        info.add("position", pos);

        info.addProperty("health",    player.getHealth());
        info.addProperty("maxHealth", player.getMaxHealth());
        // Hunger is the integer food level; saturation below is a separate float.
        info.addProperty("hunger",    player.getFoodData().getFoodLevel());
        info.addProperty("saturation",player.getFoodData().getSaturationLevel());
        info.addProperty("biome",     biomeName);
        info.addProperty("dimension", level.dimension().location().toString());
        info.addProperty("onGround",  player.onGround());
        info.addProperty("sneaking",  player.isCrouching());
        info.addProperty("sprinting", player.isSprinting());

        // The info object is embedded as a JSON string inside the text field, so a client must
        // parse the text a second time to get the fields.
        text.addProperty("text", GSON.toJson(info));
        content.add(text);
        result.add("content", content);
        return result;
    }
}
