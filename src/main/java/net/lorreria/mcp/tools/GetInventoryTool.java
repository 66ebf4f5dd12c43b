/*
 * Snapshots the local player's inventory for an MCP client. execute returns early when there is no
 * player. Otherwise it runs the read on the client game thread via mc.submit, waits up to five
 * seconds, and serializes the resulting JsonObject with Gson into one text content item. Empty
 * slots are left out, so the items array holds only occupied slots, each with its slot index.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * MCP tool: get_inventory
 * Returns the local player's non-empty inventory slots and the selected hotbar slot as JSON.
 */
public class GetInventoryTool implements McpTool {

    private static final Gson GSON = new Gson();

    @Override public String getName() { return "get_inventory"; }

    @Override
    public String getDescription() {
        return "Get the player's inventory: every non-empty slot (slot, item id, count, name) "
             + "and the selected hotbar slot. Slots 0-8 hotbar, 9-35 main, 36-39 armor "
             + "(feet to head), 40 offhand.";
    }

    @Override
    public JsonObject getInputSchema() {
        // No properties: the tool takes no arguments.
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", new JsonObject());
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        Minecraft mc = Minecraft.getInstance();
        // Returning early avoids queuing work on the game thread when there is no player. The
        // check repeats inside the task because the player can disappear before it runs.
        if (mc.player == null) return textResult("Error: player not in game.");

        try {
            // The inventory is read on the game thread, so the snapshot is taken between ticks.
            JsonObject info = mc.submit(() -> {
                JsonObject o = new JsonObject();
                // If the player is lost in between, the result is an object with only an error
                // field, still returned as normal text.
                if (mc.player == null) { o.addProperty("error", "player not in game"); return o; }
                Inventory inv = mc.player.getInventory();
                JsonArray items = new JsonArray();
                // The loop runs to getContainerSize, so armor and offhand slots come after the 36
                // main slots, matching the slot numbers in the description.
                for (int slot = 0; slot < inv.getContainerSize(); slot++) {
                    ItemStack stack = inv.getItem(slot);
                    if (stack.isEmpty()) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("slot",  slot);
                    // The registry key gives the namespaced item id. The name is the hover name,
                    // so it shows a custom name when the stack has one.
                    item.addProperty("item",  BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                    item.addProperty("count", stack.getCount());
                    item.addProperty("name",  stack.getHoverName().getString());
                    items.add(item);
                }
                // selected is the hotbar index, 0-8, of the main-hand slot.
                o.addProperty("selectedSlot", inv.selected);
                o.add("items", items);
                return o;
            }).get(5, TimeUnit.SECONDS);
            return textResult(GSON.toJson(info));
        } catch (Exception e) {
            // Covers exceptions from the task, interruption and the five-second get timeout, all
            // reported as text.
            return textResult("Error: could not read the inventory (" + e + ").");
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
