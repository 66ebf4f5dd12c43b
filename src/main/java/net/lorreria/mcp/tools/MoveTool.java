/*
 * Turns a direction and tick count into a CommandQueue.move call, which sets that direction's
 * counter. Each game tick, the KeyboardInput subclass calls CommandQueue.applyMovement, which
 * pushes an impulse while the counter is positive and decrements it, so movement continues after
 * execute has returned. Each direction has its own counter, so a forward call followed by a jump
 * call combines them. A repeat call for the same direction replaces the remaining ticks rather
 * than adding to them. "stop" zeroes every counter, including sprint.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.mcp.McpTool;
import net.lorreria.player.CommandQueue;
import net.minecraft.client.Minecraft;

public class MoveTool implements McpTool {
    @Override public String getName() { return "move"; }

    @Override
    public String getDescription() {
        return "Move the player. "
             + "Directions: forward, backward, left, right, jump, sneak, sprint, stop. "
             + "Ticks: 20 ticks = 1 second. Use 'stop' to cancel all movement immediately.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject dir = new JsonObject();
        dir.addProperty("type", "string");
        dir.addProperty("description",
            "Direction: forward | backward | left | right | jump | sneak | sprint | stop");
        JsonArray enumValues = new JsonArray();
        // These are the same eight words that CommandQueue.move switches on.
        for (String d : new String[]{"forward","backward","left","right","jump","sneak","sprint","stop"})
            enumValues.add(d);
        dir.add("enum", enumValues);

        JsonObject ticks = new JsonObject();
        ticks.addProperty("type", "integer");
        ticks.addProperty("description",
            "Number of game ticks (20 = 1 second). Ignored for 'stop'. Default: 20.");
        // The schema default is only advisory; execute applies 20 itself when ticks is absent.
        ticks.addProperty("default", 20);

        JsonObject props = new JsonObject();
        props.add("direction", dir);
        props.add("ticks",     ticks);

        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        JsonArray req = new JsonArray(); req.add("direction");
        schema.add("required", req);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return textResult("Error: player not in game.");

        // A missing direction is treated as "stop". A string matching no case in CommandQueue.move
        // changes no counter, yet the reply below still says "Moving".
        String direction = args.has("direction") ? args.get("direction").getAsString() : "stop";
        int ticks = args.has("ticks") ? args.get("ticks").getAsInt() : 20;
        // Zero or negative counts become 1, so a call still drives exactly one tick of input.
        if (ticks < 1) ticks = 1;

        CommandQueue.move(direction, ticks);
        // Converts at 20 ticks per second, so 30 ticks reads "(~1.5s)"; "stop" gets no duration.
        return textResult("Moving " + direction
            + (direction.equals("stop") ? "" : " for " + ticks + " ticks (~" + ticks / 20.0 + "s)"));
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
