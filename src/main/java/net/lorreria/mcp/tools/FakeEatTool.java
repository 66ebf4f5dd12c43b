/*
 * Exposes the fake_eat tool, which feeds the bot from its inventory. On the integrated server
 * thread it scans slots 0–35 for stacks with a FOOD component. With a query, the first matching
 * food is taken; without one, the food with the highest nutrition wins and the earliest slot wins
 * ties. It then adds the food's nutrition and saturation through FoodData.eat, removes one item
 * from the chosen stack and reports the new food level out of 20. The caller waits up to 10
 * seconds on a CompletableFuture.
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
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Инструмент: fake_eat
 * Описание: Заставляет бота съесть еду из своего инвентаря.
 *           Ищет подходящую еду по имени (частичное совпадение).
 *           Если name не указан — ест лучшую доступную еду автоматически.
 * Параметры: item (опционально, partial match)
 *
 * Голод добавляется сразу через FoodData, без постепенного поедания.
 */
public class FakeEatTool implements McpTool {

    /**
     * Shared serializer, used only by wrap.
     */
    private static final Gson GSON = new Gson();

    @Override
    public String getName() {
        return "fake_eat";
    }

    @Override
    public String getDescription() {
        return "Eat food from the bot's inventory. " +
               "'item': specific food name (optional). " +
               "Without args — eats the best food available. " +
               "Restores hunger and saturation.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject item = new JsonObject();
        item.addProperty("type", "string");
        item.addProperty("description", "Food item name (partial). Leave empty to auto-eat best food.");
        props.add("item", item);

        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        // An empty required array makes item optional.
        schema.add("required", new JsonArray());
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // An empty query switches the scan to best-nutrition mode.
        String query = args.has("item") ? args.get("item").getAsString().toLowerCase() : "";

        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return wrap(FakePlayerManager.error("Not in singleplayer"));

        CompletableFuture<JsonObject> future = new CompletableFuture<>();

        server.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) {
                future.complete(FakePlayerManager.error("Bot not spawned"));
                return;
            }

            Inventory inv = bot.getInventory();
            // The sentinels are empty and -1, so the first food found with nutrition zero or more
            // replaces them.
            ItemStack bestFood = ItemStack.EMPTY;
            int bestSlot = -1;
            int bestNutrition = -1;

            // Ищем еду в инвентаре
            for (int i = 0; i < 36; i++) {
                ItemStack stack = inv.getItem(i);
                if (stack.isEmpty()) continue;

                // Stacks without a FOOD component are skipped, however they are named.
                FoodProperties food = stack.get(DataComponents.FOOD);
                if (food == null) continue;

                // Если задан конкретный предмет — проверяем имя
                if (!query.isEmpty()) {
                    // The id is compared without lowercasing while the hover name is lowercased;
                    // the query is lowercased on both sides.
                    String itemId = stack.getItem().toString();
                    String itemName = stack.getHoverName().getString().toLowerCase();
                    if (!itemId.contains(query) && !itemName.contains(query)) continue;
                }

                // Выбираем еду с наибольшим нутритьоном
                int nutrition = food.nutrition();
                // With a query, the first matching food enters while bestFood is still empty, is
                // recorded, and the break ends the scan. Without one, only strictly higher
                // nutrition replaces the best. So nutrition 5 in slot 2, 8 in slot 7 and 8 in slot
                // 9 selects slot 7.
                if (!query.isEmpty() || nutrition > bestNutrition) {
                    if (bestFood.isEmpty() || nutrition > bestNutrition) {
                        bestNutrition = nutrition;
                        bestFood = stack;
                        bestSlot = i;
                    }
                    // Если ищем конкретный — берём первое подходящее
                    if (!query.isEmpty()) break;
                }
            }

            // The error names the query when one was given and says "in inventory" otherwise.
            if (bestFood.isEmpty()) {
                String msg = "No food found" + (query.isEmpty() ? " in inventory" : ": " + query);
                future.complete(FakePlayerManager.error(msg));
                return;
            }

            // Мгновенно добавляем голод через FoodData вместо поедания
            FoodProperties food = bestFood.get(DataComponents.FOOD);
            // The component is read again from the chosen stack, and its absence is reported as an
            // error.
            if (food == null) {
                future.complete(FakePlayerManager.error("Item has no food data"));
                return;
            }

            FoodData foodData = bot.getFoodData();
            // The values go straight into FoodData, and this code applies nothing else from the
            // food.
            foodData.eat(food.nutrition(), food.saturation());

            // The name is captured before shrink, because an emptied stack no longer reports the
            // original item.
            String name = bestFood.getHoverName().getString();
            // bestFood is the same instance held in the inventory slot, so shrink removes one item
            // from the bot's inventory.
            bestFood.shrink(1);
            // When that was the last item, the slot is explicitly reset to EMPTY.
            if (bestFood.isEmpty()) {
                inv.setItem(bestSlot, ItemStack.EMPTY);
            }

            // The message reports the nutrition added and the food level read after eat, out of
            // 20.
            future.complete(FakePlayerManager.ok(
                    "Съел " + name + " (+" + food.nutrition() + " голод). " +
                    "Голод: " + foodData.getFoodLevel() + "/20"));
        });

        try {
            // A timeout or any other failure while waiting becomes an error carrying the exception
            // message.
            return wrap(future.get(10, TimeUnit.SECONDS));
        } catch (Exception e) {
            return wrap(FakePlayerManager.error(e.getMessage()));
        }
    }

    /**
     * Wraps the result as a "content" array holding a single "text" item whose text is the
     * serialized JSON of r.
     */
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
