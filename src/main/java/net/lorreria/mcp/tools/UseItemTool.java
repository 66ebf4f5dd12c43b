/*
 * Implements the use_item MCP tool. On the game thread it reads the main-hand stack, asks the
 * client's game mode to use it with the main hand, and reports the stack's name and the resulting
 * InteractionResult. The calling thread waits up to five seconds. An empty hand, a missing player
 * and any failure all come back as plain text, with no isError flag.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

/**
 * Uses the item in the main hand, the way a right click into the air does.
 */
public class UseItemTool implements McpTool {
    @Override public String getName() { return "use_item"; }

    @Override
    public String getDescription() {
        return "Use the item in the player's main hand (eat food, drink, throw, etc.). "
             + "Select the hotbar slot first with select_slot.";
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
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return textResult("Error: player not in game.");

        try {
            String reply = mc.submit(() -> {
                LocalPlayer player = mc.player;
                // gameMode is checked too, because useItem goes through it. Either value being
                // null is reported as not in game.
                if (player == null || mc.gameMode == null) return "Error: player not in game.";
                ItemStack stack = player.getMainHandItem();
                // This is an informational reply, not an error, and no use is attempted.
                if (stack.isEmpty()) return "Nothing in the main hand.";
                // The name is taken before use, because using can consume the stack.
                String name = stack.getHoverName().getString();
                // The action is performed through the client's game mode on the game thread, the
                // same route a right click takes.
                InteractionResult result = mc.gameMode.useItem(player, InteractionHand.MAIN_HAND);
                // The result is appended through its string form after the captured name.
                return "Used " + name + ": " + result;
            }).get(5, TimeUnit.SECONDS);
            return textResult(reply);
        } catch (Exception e) {
            // Covers the five-second timeout, an interrupted wait, and exceptions thrown during
            // use on the game thread.
            return textResult("Error: use failed (" + e + ").");
        }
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
