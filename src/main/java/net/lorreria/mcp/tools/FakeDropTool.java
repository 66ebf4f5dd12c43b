/*
 * Exposes the fake_drop tool, which drops matching items from the bot's inventory. On the
 * integrated server thread it walks slots 0–35 in order and picks stacks whose lowercased id or
 * hover name contains the query. From each one it splits off as many items as the remaining count
 * allows and drops them from the bot, stopping once the limit is reached. The reply gives the
 * total dropped and the name of the last stack, or an error if nothing matched. The caller waits
 * up to 10 seconds.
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
 * Инструмент: fake_drop
 * Описание: Бот выбрасывает предметы из инвентаря.
 * Параметры: item (partial match), count (default - всё)
 */
public class FakeDropTool implements McpTool {

    /**
     * Shared serializer, used only by wrap.
     */
    private static final Gson GSON = new Gson();

    @Override public String getName() { return "fake_drop"; }

    @Override
    public String getDescription() {
        return "Drop items from bot's inventory. 'item': item name (partial). " +
               "'count': how many (default all). Example: drop all dirt, drop 10 diamonds.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject item = new JsonObject(); item.addProperty("type","string");
        item.addProperty("description","Item name to drop (partial match)"); props.add("item", item);
        JsonObject count = new JsonObject(); count.addProperty("type","number");
        count.addProperty("description","How many to drop (default: all)"); props.add("count", count);

        // Only item is required; count may be omitted.
        JsonArray req = new JsonArray(); req.add("item");
        JsonObject schema = new JsonObject();
        schema.addProperty("type","object");
        schema.add("properties", props);
        schema.add("required", req);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // An absent item gives an empty query, which every non-empty stack contains, so everything
        // is dropped up to count.
        String query    = args.has("item") ? args.get("item").getAsString().toLowerCase() : "";
        // Integer.MAX_VALUE stands for no limit. A count of zero or less fails the loop condition
        // at once, leaving dropped at 0 and producing the error reply.
        int maxCount    = args.has("count") ? args.get("count").getAsInt() : Integer.MAX_VALUE;

        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        // Without an integrated server, the tool returns an error before touching any inventory.
        if (server == null) return wrap(FakePlayerManager.error("Not in singleplayer"));

        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        server.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) { future.complete(FakePlayerManager.error("Bot not spawned")); return; }

            Inventory inv = bot.getInventory();
            int dropped = 0;
            String lastName = "";

            // The loop stops as soon as dropped reaches maxCount, even if more slots would match.
            for (int i = 0; i < 36 && dropped < maxCount; i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.isEmpty()) continue;
                // Both the id and the hover name are lowercased here, matching the lowercased
                // query.
                String itemId = stack.getItem().toString().toLowerCase();
                String itemName = stack.getHoverName().getString().toLowerCase();
                if (!itemId.contains(query) && !itemName.contains(query)) continue;

                // Takes the smaller of the stack size and what remains. With count 10, a stack of
                // 6 drops 6, the next stack of 64 drops 4, dropped reaches 10 and the loop ends.
                int toDrop = Math.min(stack.getCount(), maxCount - dropped);
                // split takes toDrop items out of the inventory stack itself and returns them as a
                // new stack, so the slot shrinks in place.
                ItemStack dropping = stack.split(toDrop);
                bot.drop(dropping, false);
                dropped += toDrop;
                // Only the last dropped stack's name is kept, so a query matching several items
                // reports just one name beside the full total.
                lastName = dropping.getHoverName().getString();
                // A slot whose stack was emptied by split is explicitly reset to EMPTY.
                if (stack.isEmpty()) inv.setItem(i, ItemStack.EMPTY);
            }

            // dropped stays 0 only when no stack matched or the count was not positive.
            if (dropped == 0)
                future.complete(FakePlayerManager.error("Nothing to drop matching: " + query));
            else
                future.complete(FakePlayerManager.ok("Dropped " + dropped + "x " + lastName));
        });

        try { return wrap(future.get(10, TimeUnit.SECONDS)); }
        catch (Exception e) { return wrap(FakePlayerManager.error(e.getMessage())); }
    }

    /**
     * Wraps the result as a "content" array holding a single "text" item whose text is the
     * serialized JSON of r.
     */
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text");
        item.addProperty("text", GSON.toJson(r)); content.add(item);
        result.add("content", content); return result;
    }
}
