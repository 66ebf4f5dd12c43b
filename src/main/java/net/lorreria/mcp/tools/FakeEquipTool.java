/*
 * Puts a matching inventory item into the fake player's main hand in response to a tool call,
 * matching a lower-cased query against each stack's display name and item id. execute checks the
 * argument, then hands the inventory work to the integrated server thread and blocks up to ten
 * seconds on a future that the server task completes with an ok or error object. A hotbar match is
 * selected where it is; a match further in the inventory is first swapped into hotbar slot 0.
 * Every reply passes through wrap, which nests the result JSON as a string inside a single text
 * content item.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Equips an item from inventory to the held slot.
 * Searches hotbar first, then full inventory.
 * Usage: fake_equip "sword"
 */
public class FakeEquipTool implements McpTool {
    /**
     * Shared serializer that wrap uses to turn a result object into its text form.
     */
    private static final Gson GSON = new Gson();

    @Override public String getName() { return "fake_equip"; }

    @Override
    public String getDescription() {
        return "Equip an item from the bot's inventory to its main hand. " +
               "Search by item name (partial, Russian or English). " +
               "Example: 'меч', 'sword', 'топор', 'pickaxe'.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject itemProp = new JsonObject();
        itemProp.addProperty("type", "string");
        itemProp.addProperty("description", "Item name to search for (partial match). E.g. 'меч', 'netherite sword', 'топор'");
        JsonObject props = new JsonObject();
        props.add("item", itemProp);
        JsonArray required = new JsonArray();
        required.add("item");
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        schema.add("required", required);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // A missing item key gives an empty query, so it takes the same error path as an explicit
        // empty string.
        String query = args.has("item") ? args.get("item").getAsString().toLowerCase() : "";
        if (query.isEmpty()) return wrap(FakePlayerManager.error("item parameter required"));

        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return wrap(FakePlayerManager.error("Not in singleplayer world"));

        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        // All inventory reads and writes happen inside this task on the server thread; the calling
        // thread only waits on the future.
        server.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) {
                future.complete(FakePlayerManager.error("Bot not spawned"));
                return;
            }

            Inventory inv = bot.getInventory();

            // Search hotbar slots 0-8 first
            for (int i = 0; i < 9; i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty() && matchesItem(stack, query)) {
                    // Changing the selected index is enough to put the item in the main hand, so
                    // no stack moves; the lowest matching hotbar slot wins.
                    inv.selected = i; // equip hotbar slot i
                    future.complete(FakePlayerManager.ok("Equipped (hotbar slot " + i + "): " + stack.getHoverName().getString()));
                    return;
                }
            }
            // Search main inventory 9-35
            for (int i = 9; i < 36; i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty() && matchesItem(stack, query)) {
                    // Move to hotbar slot 0 first, then equip
                    ItemStack hotbarItem = inv.getItem(0);
                    // Swaps slot 0 and slot i through copies: with a sword in slot 12 and bread in
                    // slot 0, slot 0 ends up with the sword, slot 12 with the bread, and slot 0 is
                    // selected; if slot 0 was empty, slot i is left empty.
                    inv.setItem(0, stack.copy());
                    inv.setItem(i, hotbarItem.copy());
                    inv.selected = 0;
                    future.complete(FakePlayerManager.ok("Equipped (moved to hotbar slot 0): " + stack.getHoverName().getString()));
                    return;
                }
            }

            // Not found — list inventory
            StringBuilder sb = new StringBuilder("Not found: '" + query + "'. Have: ");
            // Reached only when neither range matched; the error lists the names of the non-empty
            // slots 0 to 35 so the caller can retry with a name that exists.
            for (int i = 0; i < 36; i++) {
                var s = inv.getItem(i);
                if (!s.isEmpty()) sb.append(s.getHoverName().getString()).append(", ");
            }
            future.complete(FakePlayerManager.error(sb.toString()));
        });

        try {
            // Any failure of the wait, whether a time-out or another exception, is returned as an
            // error result instead of being thrown.
            return wrap(future.get(10, TimeUnit.SECONDS));
        } catch (Exception e) {
            return wrap(FakePlayerManager.error("Timeout: " + e.getMessage()));
        }
    }

    private boolean matchesItem(ItemStack stack, String query) {
        // Match by item name (display name) or registry name
        String name = stack.getHoverName().getString().toLowerCase();
        String id = stack.getItem().toString().toLowerCase(); // e.g. "diamond_sword"
        // Substring test against both strings, so a query of "sword" matches any stack whose id or
        // shown name contains it.
        return name.contains(query) || id.contains(query);
    }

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
