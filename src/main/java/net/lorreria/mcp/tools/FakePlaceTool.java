/*
 * Places one block from the fake player's inventory at given coordinates. On the server thread,
 * execute first checks that the target is air. It then optionally moves a stack matching a name
 * fragment into the selected slot and turns the bot toward the target. Next it asks the block for
 * its placement state, using a synthetic click on the top face of the block below. Finally it sets
 * that state in the world and removes one item from the held stack. The caller waits up to ten
 * seconds, and wrap puts the outcome into one text content item.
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

public class FakePlaceTool implements McpTool {
    /**
     * Used only by wrap, to serialise the result object.
     */
    private static final Gson GSON = new Gson();

    @Override public String getName() { return "fake_place"; }

    @Override
    public String getDescription() {
        return "Place a block from the bot's inventory at X Y Z. " +
               "The bot must be holding the block (use fake_equip first) or specify 'item' to auto-equip it. " +
               "Example: place dirt at 10 64 10.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        for (String n : new String[]{"x","y","z"}) { JsonObject p = new JsonObject(); p.addProperty("type","number"); p.addProperty("description", n.toUpperCase()+" coordinate"); props.add(n, p); }
        JsonObject item = new JsonObject(); item.addProperty("type","string"); item.addProperty("description","Item to place (partial name). If empty, uses current held item."); props.add("item", item);
        JsonArray req = new JsonArray(); req.add("x"); req.add("y"); req.add("z");
        JsonObject schema = new JsonObject(); schema.addProperty("type","object"); schema.add("properties",props); schema.add("required",req);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // Missing coordinates default to 0, although the schema marks all three as required.
        final int bx = args.has("x") ? args.get("x").getAsInt() : 0;
        final int by = args.has("y") ? args.get("y").getAsInt() : 0;
        final int bz = args.has("z") ? args.get("z").getAsInt() : 0;
        // An empty query means no equip step, so whatever is already in the main hand is used. The
        // query is lowercased here, and the display name is lowercased below, but Item.toString is
        // compared unchanged.
        final String itemQuery = args.has("item") ? args.get("item").getAsString().toLowerCase() : "";

        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        if (server == null) return wrap(FakePlayerManager.error("Not in singleplayer"));
        CompletableFuture<JsonObject> future = new CompletableFuture<>();

        server.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) { future.complete(FakePlayerManager.error("Bot not spawned")); return; }
            ServerLevel level = (ServerLevel) bot.level();

            // Check target is air
            BlockPos pos = new BlockPos(bx, by, bz);
            // Only air is accepted, so a target holding water, grass or any other block is
            // refused.
            if (!level.getBlockState(pos).isAir()) {
                future.complete(FakePlayerManager.error("Block already at " + bx + " " + by + " " + bz)); return;
            }

            // Equip item if specified
            if (!itemQuery.isEmpty()) {
                var inv = bot.getInventory();
                boolean found = false;
                // Slots 0-8 are the hotbar and 9-35 the main inventory. The first match in slot
                // order wins, so a hotbar stack beats a main-inventory one.
                for (int i = 0; i < 36; i++) {
                    ItemStack s = inv.getItem(i);
                    // This is a substring match: the query "dirt" takes the first stack whose name
                    // contains "dirt", whichever that is.
                    if (!s.isEmpty() && (s.getItem().toString().contains(itemQuery) || s.getHoverName().getString().toLowerCase().contains(itemQuery))) {
                        // A stack from the main inventory swaps places with hotbar slot 0.
                        if (i >= 9) { inv.setItem(i, inv.getItem(0)); inv.setItem(0, s); }
                        // Hotbar items are selected in place; items from the main inventory were moved to slot 0
                        inv.selected = i >= 9 ? 0 : i; found = true; break;
                    }
                }
                // Returning here leaves the selection unchanged, since nothing was moved.
                if (!found) { future.complete(FakePlayerManager.error("Item not found: " + itemQuery)); return; }
            }

            ItemStack held = bot.getMainHandItem();
            // After the equip step, this is the stack in the selected slot. Items that are not
            // BlockItems, such as tools or food, cannot be placed.
            if (held.isEmpty() || !(held.getItem() instanceof BlockItem)) {
                future.complete(FakePlayerManager.error("Not holding a placeable block. Use fake_equip first.")); return;
            }

            BlockItem blockItem = (BlockItem) held.getItem();

            // Aim at target
            double dx = bx + 0.5 - bot.getX();
            double dy = by + 0.5 - bot.getEyeY();
            double dz = bz + 0.5 - bot.getZ();
            // atan2(-dx, dz) gives yaw 0 for a target due south (+z) and -90 for one due east
            // (+x). Pitch is negative when the target is above the eyes, which means looking up.
            float yaw   = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx*dx+dz*dz)));
            // Setting the previous-tick rotations and the head yaw too keeps body, head and
            // interpolation consistent with the new facing.
            bot.setYRot(yaw); bot.yRotO = yaw; bot.setYHeadRot(yaw);
            bot.setXRot(pitch); bot.xRotO = pitch;

            // Create hit result for placement
            Vec3 hitVec = new Vec3(bx + 0.5, by, bz + 0.5);
            BlockHitResult hit = new BlockHitResult(
                hitVec, Direction.UP, pos.below(), false);

            BlockPlaceContext ctx =
                new BlockPlaceContext(bot, InteractionHand.MAIN_HAND, held, hit);

            BlockState blockState =
                blockItem.getBlock().getStateForPlacement(ctx);
            // A null state means the block's own placement rules refuse this context, and the
            // world is left untouched.
            if (blockState == null) {
                future.complete(FakePlayerManager.error("Cannot place here")); return;
            }

            // UPDATE_ALL updates neighbours and sends the change to clients. The block is set
            // directly rather than through item use.
            level.setBlock(pos, blockState, Block.UPDATE_ALL);
            // One item is consumed, so a stack of one becomes empty. The stack is then written
            // back to the main hand.
            held.shrink(1);
            bot.setItemInHand(InteractionHand.MAIN_HAND, held);

            future.complete(FakePlayerManager.ok("Placed " + blockItem.getBlock().getName().getString() + " at " + bx + " " + by + " " + bz));
        });

        // Waits up to ten seconds. A timeout or an interruption becomes an error carrying the
        // exception message.
        try { return wrap(future.get(10, TimeUnit.SECONDS)); }
        catch (Exception e) { return wrap(FakePlayerManager.error(e.getMessage())); }
    }

    /**
     * Same MCP result shape as the other tools: one text item holding the JSON of r.
     */
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text"); item.addProperty("text", GSON.toJson(r)); content.add(item);
        result.add("content", content); return result;
    }
}
