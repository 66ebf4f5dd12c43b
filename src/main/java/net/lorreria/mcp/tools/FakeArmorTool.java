/*
 * Moves armor from the bot's main inventory into its armor slots on the server thread and reports
 * what was equipped, optionally limited to items matching a name query. execute lowercases the
 * query, schedules a scan of inventory slots 0 to 35 that swaps each qualifying piece into its
 * armor slot, and waits up to 10 seconds for the result. The outcome is serialized with Gson into
 * a single text content item.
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;

public class FakeArmorTool implements McpTool {
    private static final Gson GSON = new Gson();

    @Override public String getName() { return "fake_armor"; }

    @Override
    public String getDescription() {
        return "Equip armor from inventory to armor slots (helmet, chestplate, leggings, boots). " +
                "Optionally pass 'item' to equip a specific piece (e.g. 'diamond_helmet'). " +
                "Without args — auto-equips the best armor found in inventory.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject item = new JsonObject(); item.addProperty("type", "string");
        item.addProperty("description", "Specific item to equip (partial name). Leave empty to auto-equip all armor.");
        props.add("item", item);

        JsonObject schema = new JsonObject(); schema.addProperty("type", "object");
        schema.add("properties", props); schema.add("required", new JsonArray());
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // An absent item argument gives an empty query, which selects auto mode.
        String query = args.has("item") ? args.get("item").getAsString().toLowerCase() : "";
        var mc = Minecraft.getInstance();
        var server = mc.getSingleplayerServer();
        if (server == null) return wrap(FakePlayerManager.error("Not in singleplayer"));

        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        server.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) { future.complete(FakePlayerManager.error("Bot not spawned")); return; }
            Inventory inv = bot.getInventory();
            // Armor slots: 36=feet, 37=legs, 38=chest, 39=head
            StringBuilder equipped = new StringBuilder();
            int count = 0;
            // Only slots 0 to 35 are scanned, in index order, so armor already worn in 36 to 39 is
            // never a source.
            for (int i = 0; i < 36; i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.isEmpty()) continue;
                // With a query, a stack is skipped unless its item string or its lowercased
                // display name contains the query.
                if (!query.isEmpty() && !stack.getItem().toString().contains(query) &&
                    !stack.getHoverName().getString().toLowerCase().contains(query)) continue;
                if (stack.getItem() instanceof ArmorItem armor) {
                    EquipmentSlot slot = armor.getEquipmentSlot();
                    // The armor slot is chosen from the item's equipment slot using the indices
                    // above; any other equipment slot gives -1 and the stack is skipped.
                    int slotIndex = switch (slot) {
                        case HEAD  -> 39;
                        case CHEST -> 38;
                        case LEGS  -> 37;
                        case FEET  -> 36;
                        default    -> -1;
                    };
                    if (slotIndex < 0) continue;
                    ItemStack current = inv.getItem(slotIndex);
                    // Auto mode fills only empty armor slots. With two helmets and no head armor,
                    // the first goes on and the second finds slot 39 taken and is skipped. A query
                    // always replaces what is worn.
                    if (current.isEmpty() || !query.isEmpty()) {
                        // A swap: the piece goes into the armor slot and the piece it displaces,
                        // or an empty stack, takes its old slot. That slot has already been
                        // passed, so it is not scanned again.
                        inv.setItem(slotIndex, stack.copy());
                        inv.setItem(i, current.copy()); // previous armor takes the freed slot
                        equipped.append(stack.getHoverName().getString()).append(" ");
                        count++;
                        // Auto mode stops after 4 pieces. With a query every match is swapped in,
                        // so for two matches for the same slot the last one stays worn and count
                        // is 2.
                        if (query.isEmpty() && count >= 4) break; // auto-equip: done after full set
                    }
                }
            }
            // A count of 0 is an error, and the message names the query when one was given.
            if (count == 0) {
                future.complete(FakePlayerManager.error("No armor found" + (query.isEmpty() ? "" : " matching: " + query)));
            } else {
                future.complete(FakePlayerManager.ok("Equipped " + count + " piece(s): " + equipped.toString().trim()));
            }
        });
        // Waits up to 10 seconds for the server thread; an expired or failed wait returns the
        // exception message as an error.
        try { return wrap(future.get(10, TimeUnit.SECONDS)); }
        catch (Exception e) { return wrap(FakePlayerManager.error(e.getMessage())); }
    }

    /**
     * Same envelope as the other tools, with Gson serializing the result into the text field.
     */
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject(); JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type", "text");
        item.addProperty("text", GSON.toJson(r)); content.add(item);
        result.add("content", content); return result;
    }
}
