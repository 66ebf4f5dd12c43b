/*
 * Implements the select_slot MCP tool. It sets the local player's selected hotbar index and
 * reports the stack now held. execute checks the slot on the calling thread, then submits the
 * change to the game thread through Minecraft.submit and waits at most five seconds for a reply
 * string. A reply starting with "Error:", and any exception from the wait, becomes a result
 * flagged with isError.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;

/**
 * Selects a hotbar slot, the way the number keys 1-9 do.
 */
public class SelectSlotTool implements McpTool {
    @Override public String getName() { return "select_slot"; }

    @Override
    public String getDescription() {
        return "Select a hotbar slot (0-8) so its item is held in the main hand.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject slot = new JsonObject();
        slot.addProperty("type", "integer");
        slot.addProperty("description", "Hotbar slot, 0 (leftmost) to 8 (rightmost)");
        slot.addProperty("minimum", 0);
        slot.addProperty("maximum", 8);

        JsonObject props = new JsonObject();
        props.add("slot", slot);

        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        JsonArray req = new JsonArray(); req.add("slot");
        schema.add("required", req);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return textResult("Error: player not in game.", true);

        // A missing slot becomes -1, so it fails the range check below. This line sits outside the
        // try, so a value Gson cannot read as an int throws out of execute.
        int slot = args.has("slot") ? args.get("slot").getAsInt() : -1;
        // The schema's 0-8 bound is checked again here, so slot 9 or -1 returns an error without
        // the game thread being involved.
        if (slot < 0 || slot > 8) return textResult("Error: slot must be 0-8.", true);

        try {
            String reply = mc.submit(() -> {
                // The player is checked again on the game thread, because it may have left the
                // world after the first check and before this task ran.
                if (mc.player == null) return "Error: player not in game.";
                mc.player.getInventory().selected = slot;
                // The stack is read after the write, so the reply names the newly held stack, for
                // example "Selected slot 2: 16 Torch".
                var stack = mc.player.getInventory().getSelected();
                return "Selected slot " + slot + ": "
                    + (stack.isEmpty() ? "empty" : stack.getCount() + " " + stack.getHoverName().getString());
            }).get(5, TimeUnit.SECONDS);
            // The task returns its errors as text, so the "Error:" prefix is the only way to tell
            // them apart from a success here.
            return textResult(reply, reply.startsWith("Error:"));
        } catch (Exception e) {
            // This catches the five-second timeout, an interrupted wait, and an exception thrown
            // inside the task, which arrives wrapped in an ExecutionException.
            return textResult("Error: slot not selected (" + e + ").", true);
        }
    }

    private JsonObject textResult(String text, boolean isError) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("type", "text"); item.addProperty("text", text);
        content.add(item); result.add("content", content);
        // Errors, such as a slot outside 0-8, are marked the way McpCore marks an unknown tool.
        if (isError) result.addProperty("isError", true);
        return result;
    }
}
