/*
 * Gathers a snapshot of the bot and its surroundings on the server thread and returns it as one
 * JSON object inside an MCP text content item. execute schedules the work on the integrated server
 * and waits at most 5 seconds for the future; a failed or expired wait becomes a "Scan error"
 * result. The snapshot holds position and vitals, the non-empty inventory slots, a block probe in
 * the four cardinal directions plus straight up and down, and the nearest dropped items and living
 * entities. blockName, isPassable and isSolid classify single block positions for the probe.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Full situation report in one call: position, vitals, inventory, directional collision probe
 * (ground/body height at N/S/E/W), nearby dropped items, nearby entities. Answers
 * "where can I actually walk".
 */
public class BotScanTool implements McpTool {

    @Override public String getName() { return "bot_scan"; }

    @Override
    public String getDescription() {
        return "Scan the bot's full state: position, health, inventory, blocks in every direction (can I walk north/south/east/west?), " +
               "nearby dropped items, nearby mobs/players. Use before every navigation decision. Instant.";
    }

    @Override
    public JsonObject getInputSchema() {
        // The tool takes no arguments: an object schema with no properties and nothing required.
        JsonObject s = new JsonObject(); s.addProperty("type", "object");
        s.add("properties", new JsonObject()); s.add("required", new JsonArray());
        return s;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        var mc = Minecraft.getInstance();
        var server = mc.getSingleplayerServer();
        if (server == null) return wrap(FakePlayerManager.error("Not in singleplayer world"));
        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        // Level, block and entity reads all run on the server thread; the caller only waits on the
        // future.
        server.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) { future.complete(FakePlayerManager.error("Bot not spawned")); return; }
            var level = (ServerLevel) bot.level();
            double bx = bot.getX(), by = bot.getY(), bz = bot.getZ();
            // Floor rather than a cast, so negative coordinates map to the block that contains
            // them: x = -0.5 floors to -1, while (int) would give 0.
            int ibx = (int)Math.floor(bx), iby = (int)Math.floor(by), ibz = (int)Math.floor(bz);

            JsonObject scan = new JsonObject();
            // Position & vitals
            JsonObject botState = new JsonObject();
            // Rounds to one decimal place: 12.345 becomes 123.45, rounds to 123, then 12.3.
            botState.addProperty("x", Math.round(bx*10)/10.0);
            botState.addProperty("y", Math.round(by*10)/10.0);
            botState.addProperty("z", Math.round(bz*10)/10.0);
            botState.addProperty("health", bot.getHealth());
            botState.addProperty("hunger", bot.getFoodData().getFoodLevel());
            botState.addProperty("onGround", bot.onGround());
            botState.addProperty("inWater", bot.isInWater());
            botState.addProperty("facing_yaw", Math.round(bot.getYRot()));
            botState.addProperty("task", BotTaskManager.getStatus());
            scan.add("bot", botState);

            // Inventory
            JsonArray inv = new JsonArray();
            // Empty slots are skipped, but "slot" keeps the real index, so the listed indices can
            // have gaps.
            for (int i = 0; i < bot.getInventory().getContainerSize(); i++) {
                ItemStack stack = bot.getInventory().getItem(i);
                if (!stack.isEmpty()) {
                    JsonObject slot = new JsonObject();
                    slot.addProperty("slot", i);
                    slot.addProperty("item", stack.getItem().toString());
                    slot.addProperty("count", stack.getCount());
                    inv.add(slot);
                }
            }
            scan.add("inventory", inv);

            // Directional probe: what's at head-level and foot-level at +1 block in each cardinal direction
            // For each direction: foot block, head block, ground below, whether body fits, whether step-up works
            JsonObject dirs = new JsonObject();
            // Each entry is {dx, dy, dz}; dy is never read. North is -z, south +z, east +x and
            // west -x, in the same order as names.
            int[][] offsets = {{0,0,-1},{0,0,1},{1,0,0},{-1,0,0}};
            String[] names = {"north","south","east","west"};
            for (int i = 0; i < 4; i++) {
                int ox = offsets[i][0], oz = offsets[i][2];
                // The probed column is one block over: foot at the bot's block y, head at y+1,
                // above at y+2, ground at y-1.
                BlockPos foot = new BlockPos(ibx+ox, iby,   ibz+oz);
                BlockPos head = new BlockPos(ibx+ox, iby+1, ibz+oz);
                BlockPos above = new BlockPos(ibx+ox, iby+2, ibz+oz);
                BlockPos below = new BlockPos(ibx+ox, iby-1, ibz+oz);

                String footBlock = blockName(level, foot);
                String headBlock = blockName(level, head);
                String groundBlock = blockName(level, below);

                boolean footPass = isPassable(level, foot);
                boolean headPass = isPassable(level, head);
                boolean groundSolid = isSolid(level, below);
                // step_up is true when the foot block blocks but both blocks over it are clear, so
                // the bot could stand on the foot block.
                boolean stepUp = !footPass && isPassable(level, above) && isPassable(level, head);

                JsonObject dir = new JsonObject();
                dir.addProperty("foot", footBlock);
                dir.addProperty("head", headBlock);
                dir.addProperty("ground", groundBlock);
                // passable needs both the foot and head blocks clear, because the body is two
                // blocks tall.
                dir.addProperty("passable", footPass && headPass);
                dir.addProperty("step_up", stepUp);
                // drop is true when the body fits but the ground block has no collision shape, for
                // example air or water below.
                dir.addProperty("drop", footPass && headPass && !groundSolid);
                dirs.add(names[i], dir);
            }
            // Also check straight up and straight down (sometimes helpful)
            dirs.addProperty("above", blockName(level, new BlockPos(ibx, iby+2, ibz)));
            dirs.addProperty("below", blockName(level, new BlockPos(ibx, iby-1, ibz)));
            scan.add("directions", dirs);

            // Nearby items
            List<ItemEntity> items = level.getEntitiesOfClass(
                ItemEntity.class,
                new AABB(bx-24,by-4,bz-24,bx+24,by+4,bz+24),
                e -> !e.isRemoved());
            items.sort(Comparator.comparingDouble(e -> e.distanceToSqr(bx, by, bz)));
            JsonArray itemArr = new JsonArray();
            for (int i = 0; i < Math.min(items.size(), 10); i++) {
                var ie = items.get(i); var o = new JsonObject();
                o.addProperty("item", ie.getItem().getItem().toString());
                o.addProperty("count", ie.getItem().getCount());
                // The (int) cast truncates toward zero, unlike the floor used for the probe: an
                // item at x = -0.5 reports x 0.
                o.addProperty("x", (int)ie.getX()); o.addProperty("y", (int)ie.getY()); o.addProperty("z", (int)ie.getZ());
                // Straight-line distance, rounded to one decimal like the bot position.
                o.addProperty("dist", Math.round(Math.sqrt(ie.distanceToSqr(bx,by,bz))*10)/10.0);
                itemArr.add(o);
            }
            scan.add("nearby_items", itemArr);

            // Nearby entities (players + mobs)
            List<LivingEntity> mobs = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(bx-32,by-4,bz-32,bx+32,by+4,bz+32),
                e -> !e.isRemoved() && !(e instanceof FakePlayer));
            mobs.sort(Comparator.comparingDouble(e -> e.distanceToSqr(bx, by, bz)));
            JsonArray mobArr = new JsonArray();
            for (int i = 0; i < Math.min(mobs.size(), 8); i++) {
                var mob = mobs.get(i); var o = new JsonObject();
                // Players are labelled "player:" plus their name; other entities use their type's
                // string form.
                o.addProperty("type", mob instanceof Player
                    ? "player:"+mob.getName().getString() : mob.getType().toString());
                o.addProperty("health", mob.getHealth());
                o.addProperty("x",(int)mob.getX()); o.addProperty("y",(int)mob.getY()); o.addProperty("z",(int)mob.getZ());
                o.addProperty("dist", Math.round(Math.sqrt(mob.distanceToSqr(bx,by,bz))*10)/10.0);
                mobArr.add(o);
            }
            scan.add("nearby_entities", mobArr);

            future.complete(scan);
        });
        // If the server thread is not done within 5 seconds, an error is returned; the scheduled
        // scan still runs later and completes a future nobody reads.
        try { return wrap(future.get(5, TimeUnit.SECONDS)); }
        catch (Exception e) { return wrap(FakePlayerManager.error("Scan error: " + e.getMessage())); }
    }

    /**
     * Air gives "air"; any other block gives its registry path without the namespace, such as
     * "stone".
     */
    private String blockName(ServerLevel level, BlockPos pos) {
        BlockState st = level.getBlockState(pos);
        if (st.isAir()) return "air";
        return BuiltInRegistries.BLOCK.getKey(st.getBlock()).getPath();
    }

    /**
     * The checks run in order: air, then any liquid, then blocks whose name ends in "_leaves",
     * then an empty collision shape. Leaves pass even though they have a collision shape.
     */
    private boolean isPassable(ServerLevel level, BlockPos pos) {
        BlockState st = level.getBlockState(pos);
        if (st.isAir()) return true;
        if (st.liquid()) return true; // liquids count as passable (can swim / wade)
        String path = BuiltInRegistries.BLOCK.getKey(st.getBlock()).getPath();
        // Leaves are walk-through
        if (path.endsWith("_leaves")) return true;
        return st.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Solid means any non-empty collision shape, so slabs count as solid while liquids and air do
     * not.
     */
    private boolean isSolid(ServerLevel level, BlockPos pos) {
        BlockState st = level.getBlockState(pos);
        return !st.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Same envelope as TaskRunner: one text item holding the result JSON as a string.
     */
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject(); JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text");
        item.addProperty("text", r.toString()); content.add(item);
        result.add("content", content); return result;
    }
}
