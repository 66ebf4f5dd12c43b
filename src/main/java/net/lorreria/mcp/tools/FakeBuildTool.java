/*
 * Exposes the fake_build tool, which checks that the bot holds enough of a named block and then
 * starts a BuildTask between two corners. execute parses the arguments on the calling thread and
 * then hands the inventory work to the integrated server thread. There it finds the first matching
 * stack and moves it into hotbar slot 0 if it lies in slots 9–35, then selects it. It sums every
 * matching stack and compares the total with BuildTask.countPositions before setting the task on
 * BotTaskManager. The caller blocks on a CompletableFuture for up to 10 seconds, and wrap packs
 * the JSON result as text; the blocks are placed later by the task.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.fakeplayer.tasks.BuildTask;
import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Query: fake_build
 * Описание: Bot places blocks to build a simple structure using materials from its inventory.
 * Параметры: shape (wall/floor/box/column), x1 y1 z1, x2 y2 z2, item, hollow (bool)
 *
 * item ищется по partial match — "torch" найдёт "minecraft:torch".
 * Блок из хотбара выбирается на месте, блок из основного инвентаря перемещается на слот 0 хотбара.
 */
public class FakeBuildTool implements McpTool {

    /**
     * Shared serializer, used only by wrap to turn the result object into the text payload.
     */
    private static final Gson GSON = new Gson();

    @Override public String getName() { return "fake_build"; }

    @Override
    public String getDescription() {
        return "Build simple structures from the bot's inventory. " +
               "shape: 'wall' | 'floor' | 'box' | 'column'. " +
               "from/to: two corner coordinates (x1 y1 z1, x2 y2 z2). " +
               "item: block to use (partial name, e.g. 'dirt', 'stone', 'planks'). " +
               "hollow: true to build only the shell of a box.";
    }

    @Override
    public JsonObject getInputSchema() {
        // The six coordinate properties get only a number type and no description; hollow is
        // declared but left out of the required list below.
        JsonObject props = new JsonObject();
        JsonObject shape = new JsonObject(); shape.addProperty("type", "string");
        shape.addProperty("description", "Shape: wall, floor, box, column"); props.add("shape", shape);
        for (String n : new String[]{"x1","y1","z1","x2","y2","z2"}) {
            JsonObject p = new JsonObject(); p.addProperty("type", "number"); props.add(n, p);
        }
        JsonObject item = new JsonObject(); item.addProperty("type", "string");
        item.addProperty("description", "Block item to use (partial name)"); props.add("item", item);
        JsonObject hollow = new JsonObject(); hollow.addProperty("type", "boolean");
        hollow.addProperty("description", "Hollow (shell only) — for box shape"); props.add("hollow", hollow);

        // shape and item are listed as required even though execute falls back to "floor" and an
        // empty query when they are absent.
        JsonArray req = new JsonArray();
        req.add("shape"); req.add("x1"); req.add("y1"); req.add("z1");
        req.add("x2"); req.add("y2"); req.add("z2"); req.add("item");

        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        schema.add("required", req);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // The value is lowercased so that "Wall" or "BOX" reaches BuildTask in the same form as
        // "wall" or "box".
        String shape    = args.has("shape") ? args.get("shape").getAsString().toLowerCase() : "floor";
        // Coordinates have no defaults, so a missing one makes Gson's get return null and getAsInt
        // throw. That exception leaves execute directly because it happens before the try block.
        int x1 = args.get("x1").getAsInt(), y1 = args.get("y1").getAsInt(), z1 = args.get("z1").getAsInt();
        int x2 = args.get("x2").getAsInt(), y2 = args.get("y2").getAsInt(), z2 = args.get("z2").getAsInt();
        // Lowercase for partial matching
        String itemQ    = args.has("item") ? args.get("item").getAsString().toLowerCase() : "";
        // hollow is false unless the key is present and true.
        boolean hollow  = args.has("hollow") && args.get("hollow").getAsBoolean();

        Minecraft mc = Minecraft.getInstance();
        IntegratedServer server = mc.getSingleplayerServer();
        // With no integrated server, nothing reaches the server thread and the error is returned
        // at once.
        if (server == null) return wrap(FakePlayerManager.error("Not in singleplayer"));

        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        // All inventory reads, the slot swap and setTask run inside this lambda on the server
        // thread, and every path through it completes the future exactly once.
        server.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) { future.complete(FakePlayerManager.error("Bot not spawned")); return; }

            Inventory inv = bot.getInventory();

            // Partial match for item search
            int blockSlot = -1;
            // Scans slots 0–35, where 0–8 are the hotbar, and keeps the first match in slot order.
            // The item id string is compared as is, while the hover name is lowercased. An empty
            // query matches any non-empty stack, because every string contains the empty string.
            for (int i = 0; i < 36; i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty() &&
                        (stack.getItem().toString().contains(itemQ) ||
                         stack.getHoverName().getString().toLowerCase().contains(itemQ))) {
                    blockSlot = i;
                    break;
                }
            }
            if (blockSlot < 0) {
                future.complete(FakePlayerManager.error("Block not found: " + itemQ));
                return;
            }

            // Move a block from the main inventory to hotbar slot 0
            if (blockSlot >= 9) {
                // It is in the main inventory (slots 9-35), swap with slot 0
                ItemStack tmp = inv.getItem(0);
                // tmp still refers to the old slot-0 stack when slot 0 is overwritten, so the swap
                // stays correct. For example, a match in slot 14 goes to slot 0, slot 0's old
                // contents go to slot 14, and blockSlot becomes 0.
                inv.setItem(0, inv.getItem(blockSlot).copy());
                inv.setItem(blockSlot, tmp.copy());
                blockSlot = 0;
            }
            // This is valid only because blockSlot is now always a hotbar index from 0 to 8.
            inv.selected = blockSlot;

            // Count available blocks
            int totalCount = 0;
            // Sums every stack that passes the same test, so a broad query such as "planks" can
            // count several different items together. The swap above does not change this total.
            for (int i = 0; i < 36; i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty() &&
                        (stack.getItem().toString().contains(itemQ) ||
                         stack.getHoverName().getString().toLowerCase().contains(itemQ)))
                    totalCount += stack.getCount();
            }

            // If the shape needs, for example, 50 positions and only 32 matching items exist, the
            // tool returns an error and no task is set.
            int needed = BuildTask.countPositions(shape, x1, y1, z1, x2, y2, z2, hollow);
            if (needed > totalCount) {
                future.complete(FakePlayerManager.error(
                        "Need " + needed + " blocks but only have " + totalCount + ". Reduce area."));
                return;
            }

            // The reply says the build started, not that it finished, because placement happens
            // later inside BuildTask.
            BotTaskManager.setTask(new BuildTask(shape, new BlockPos(x1,y1,z1), new BlockPos(x2,y2,z2), hollow));
            future.complete(FakePlayerManager.ok(
                    "Building " + shape + " (" + needed + " blocks). Started!"));
        });

        // A timeout or any other failure while waiting becomes an error carrying the exception
        // message.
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
        JsonObject item = new JsonObject();
        item.addProperty("type", "text");
        item.addProperty("text", GSON.toJson(r));
        content.add(item);
        result.add("content", content);
        return result;
    }
}
