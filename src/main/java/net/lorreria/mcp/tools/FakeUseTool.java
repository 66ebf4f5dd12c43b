/*
 * Right-clicks one block as the bot. It first checks for a singleplayer server, a live bot and a
 * non-air block, then turns the bot to face the block centre. It tries the block's empty-hand
 * interaction first and, if that passes or fails, tries the main-hand item on the block. All world
 * access happens in a job queued on the server thread; execute waits up to ten seconds for the
 * job's result and wraps it as a text content item.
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

public class FakeUseTool implements McpTool {
    private static final Gson GSON = new Gson();
    @Override public String getName() { return "fake_use"; }
    @Override public String getDescription() {
        return "Right-click (use/interact) a block at X Y Z. " +
               "Works on: doors, trapdoors, fence gates, buttons, levers, chests, crafting tables, etc. " +
               "The bot will face the block first, then interact.";
    }
    @Override public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        for (String n : new String[]{"x","y","z"}) {
            JsonObject p = new JsonObject(); p.addProperty("type","number");
            p.addProperty("description", n.toUpperCase() + " of the block to interact with");
            props.add(n, p);
        }
        JsonArray req = new JsonArray(); req.add("x"); req.add("y"); req.add("z");
        JsonObject schema = new JsonObject(); schema.addProperty("type","object");
        schema.add("properties", props); schema.add("required", req);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // Missing coordinates default to 0, and getAsInt truncates fractions toward zero, so 12.9
        // targets block 12 and -3.7 targets block -3.
        int bx = args.has("x") ? args.get("x").getAsInt() : 0;
        int by = args.has("y") ? args.get("y").getAsInt() : 0;
        int bz = args.has("z") ? args.get("z").getAsInt() : 0;
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer singleplayerServer = mc.getSingleplayerServer();
        if (singleplayerServer == null) return wrap(FakePlayerManager.error("Not in singleplayer world"));
        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        singleplayerServer.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            // Checking isRemoved as well as null rejects a bot reference that still exists after
            // being taken out of the world.
            if (bot == null || bot.isRemoved()) { future.complete(FakePlayerManager.error("Bot not spawned")); return; }
            ServerLevel level = (ServerLevel) bot.level();
            BlockPos pos = new BlockPos(bx, by, bz);
            BlockState state = level.getBlockState(pos);
            // Only air is rejected; fluids and other non-solid blocks go on to the interaction
            // attempts.
            if (state.isAir()) { future.complete(FakePlayerManager.error("No block at " + bx + " " + by + " " + bz)); return; }

            // Face the block
            double dx = (bx + 0.5) - bot.getX(), dy = (by + 0.5) - bot.getEyeY(), dz = (bz + 0.5) - bot.getZ();
            // Yaw follows the game's convention, where 0 faces +Z and 90 faces -X: a block 5 east
            // (dx 5, dz 0) gives atan2(-5, 0) = -90 degrees.
            float yaw = (float)Math.toDegrees(Math.atan2(-dx, dz));
            // Pitch is negated so a target above the eye (dy > 0) gives a negative, upward pitch;
            // dy 3 over a horizontal distance of 3 gives -45 degrees.
            float pitch = (float)-Math.toDegrees(Math.atan2(dy, Math.sqrt(dx*dx + dz*dz)));
            // Writing both the current and the previous rotation fields makes the new facing take
            // full effect at once instead of being interpolated from the old one.
            bot.setYRot(yaw); bot.yRotO = yaw;
            bot.setYHeadRot(yaw); bot.yHeadRotO = yaw;
            bot.setXRot(pitch); bot.xRotO = pitch;

            // Try useWithoutItem first
            Vec3 hitVec = new Vec3(bx + 0.5, by + 0.5, bz + 0.5);
            // The hit always reports the block centre and the top face, whatever side the bot
            // stands on, and is flagged as not inside the block.
            BlockHitResult hitResult = new BlockHitResult(hitVec, Direction.UP, pos, false);
            InteractionResult result = state.useWithoutItem(level, bot, hitResult);
            String blockName = state.getBlock().getName().getString();

            // Any result other than FAIL and PASS, such as SUCCESS or CONSUME, counts as handled,
            // so the item fallback runs only when the block ignored an empty hand.
            if (result != InteractionResult.FAIL && result != InteractionResult.PASS) {
                future.complete(FakePlayerManager.ok("Used " + blockName + " at " + bx + " " + by + " " + bz));
                return;
            }

            // Fallback — use the main-hand item on the block
            ItemInteractionResult itemResult = state.useItemOn(bot.getItemInHand(InteractionHand.MAIN_HAND), level, bot, InteractionHand.MAIN_HAND, hitResult);
            if (itemResult.consumesAction()) {
                future.complete(FakePlayerManager.ok("Used " + blockName + " (with item) at " + bx + " " + by + " " + bz));
            } else {
                // The failure text adds the Block's toString next to its display name to identify
                // the block.
                future.complete(FakePlayerManager.error("Block " + blockName + " didn't respond to use. Type: " + state.getBlock()));
            }
        });
        // Any failure while waiting, including the timeout, becomes an error object rather than an
        // exception thrown to the caller.
        try { return wrap(future.get(10, TimeUnit.SECONDS)); }
        catch (Exception e) { return wrap(FakePlayerManager.error("Error: " + e.getMessage())); }
    }
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject(); JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text"); item.addProperty("text", GSON.toJson(r));
        content.add(item); result.add("content", content); return result;
    }
}
