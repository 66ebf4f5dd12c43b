/*
 * Scans a circle of columns around the client player in the server-side level and reports the
 * nearest matching blocks. The query picks the targets: 'tree'/'log' and 'ore' map to the fixed ID
 * lists, and anything else goes through exact-ID, then name-substring lookup. Inside a job on the
 * server thread, each sampled column is checked from 5 below to 16 above its surface, and log hits
 * must pass isNaturalTree in tree mode. The hits are then sorted by horizontal distance, thinned
 * and turned into JSON, and execute waits up to thirty seconds for that job.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Searches around the client player's position, in the server's copy of the dimension the player
 * is in.
 */
public class FindBlockTool implements McpTool {
    private static final Gson GSON = new Gson();
    // Vanilla and DynamicTrees log blocks
    private static final List<String> LOG_IDS = List.of(
        "oak_log","spruce_log","birch_log","jungle_log","acacia_log","dark_oak_log",
        "cherry_log","mangrove_log","bamboo_block",
        // DynamicTrees vanilla trees
        "dynamictrees:oak_branch","dynamictrees:spruce_branch","dynamictrees:birch_branch",
        "dynamictrees:jungle_branch","dynamictrees:acacia_branch","dynamictrees:dark_oak_branch"
    );
    /**
     * Every entry in both lists without a namespace resolves under minecraft; IDs the registry
     * lacks, such as branch blocks of a mod that is not loaded, are dropped by resolveBlocks.
     */
    private static final List<String> ORE_IDS = List.of(
        "coal_ore","iron_ore","gold_ore","diamond_ore","emerald_ore","lapis_ore","redstone_ore","copper_ore",
        "deepslate_iron_ore","deepslate_gold_ore","deepslate_diamond_ore","deepslate_emerald_ore",
        "deepslate_coal_ore","deepslate_copper_ore","deepslate_lapis_ore","deepslate_redstone_ore",
        "nether_gold_ore","nether_quartz_ore","ancient_debris"
    );

    @Override public String getName() { return "find_block"; }
    @Override public String getDescription() {
        return "Scan for blocks near the player. 'tree'/'log' finds natural trees. 'ore' finds all ores. Or use exact id like 'spruce_log'. radius up to 500.";
    }
    @Override public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        addProp(props, "block", "string", "Block to find: 'tree', 'log', 'ore', or exact id");
        addProp(props, "radius", "number", "Search radius (default 64, max 500)");
        addProp(props, "maxResults", "number", "Max results (default 5)");
        JsonArray req = new JsonArray(); req.add("block");
        JsonObject schema = new JsonObject(); schema.addProperty("type","object");
        schema.add("properties", props); schema.add("required", req);
        return schema;
    }
    private void addProp(JsonObject props, String name, String type, String desc) {
        JsonObject p = new JsonObject(); p.addProperty("type", type); p.addProperty("description", desc); props.add(name, p);
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // A missing block argument becomes an empty query; the value is lowercased and trimmed, so
        // " Oak_Log " searches oak_log.
        String query = args.has("block") ? args.get("block").getAsString().toLowerCase().trim() : "";
        // Radius is capped at 500 but not floored; zero scans only the player's own column and a
        // negative value scans nothing, giving found 0.
        int radius = args.has("radius") ? Math.min(args.get("radius").getAsInt(), 500) : 64;
        // A maxResults of 0 or below still yields one position, because the limit is checked after
        // each add.
        int maxResults = args.has("maxResults") ? args.get("maxResults").getAsInt() : 5;

        boolean treeMode = query.equals("tree") || query.equals("log");

        // Coarser sampling for wider searches bounds the work: radius 64 with step 2 samples about
        // 3,200 columns, and radius 500 with step 5 about 31,400, each over 22 heights. Columns
        // between samples are never read.
        int step = radius > 200 ? 5 : radius > 100 ? 3 : 2;

        var mc = Minecraft.getInstance();
        var singleplayerServer = mc.getSingleplayerServer();
        if (singleplayerServer == null) return wrap(error("Not in singleplayer world"));

        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        singleplayerServer.execute(() -> {
            try {
                // Without a client player there is no origin, so the scan stops with an error.
                if (mc.player == null) { future.complete(error("No player position")); return; }
                // The server's copy of the dimension the player is in.
                var level = singleplayerServer.getLevel(mc.player.level().dimension());
                double ox = mc.player.getX(), oz = mc.player.getZ();

                List<Block> targets = treeMode ? resolveBlocks(LOG_IDS)
                    : query.equals("ore") ? resolveBlocks(ORE_IDS)
                    : resolveQuery(query);
                if (targets.isEmpty()) { future.complete(error("Unknown block: '" + query + "'")); return; }

                List<BlockPos> found = new ArrayList<>();
                // The origin column truncates toward zero, so x -3.7 gives column -3, while the
                // sort and distance use the exact doubles.
                int bx = (int) ox, bz = (int) oz;
                for (int dx = -radius; dx <= radius; dx += step)
                    for (int dz = -radius; dz <= radius; dz += step) {
                        // Points outside the circle are skipped; the long products keep the
                        // squared comparison exact.
                        if ((long) dx * dx + (long) dz * dz > (long) radius * radius) continue;
                        int cx = bx + dx, cz = bz + dz;
                        // Start from ground level — trees are rooted at surface
                        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);
                        // Scan from 5 below to 16 above the surface
                        for (int dy = -5; dy <= 16; dy++) {
                            // The band follows the surface, so ore mode only sees ores down to
                            // five blocks below it; deeper veins lie outside the scan.
                            int cy = surfaceY + dy;
                            // Heights outside the level's build range are skipped before the block
                            // is read.
                            if (cy < level.getMinBuildHeight() || cy > level.getMaxBuildHeight()) continue;
                            BlockPos pos = new BlockPos(cx, cy, cz);
                            BlockState state = level.getBlockState(pos);
                            // A state matches if its block is any of the targets, so one pass
                            // covers every ID of a group.
                            boolean matches = targets.stream().anyMatch(state::is);
                            if (!matches) continue;
                            // The natural-tree check runs only on hits in tree mode, since it
                            // reads a large box around each one.
                            if (treeMode && !isNaturalTree(level, pos)) continue;
                            found.add(pos);
                        }
                    }

                // Squared horizontal distance puts the nearest first and ignores height, so a log
                // 3 blocks away but 10 up ranks ahead of one 4 blocks away at the same level.
                found.sort(Comparator.comparingDouble(p ->
                    (p.getX()-ox)*(p.getX()-ox) + (p.getZ()-oz)*(p.getZ()-oz)));
                // Deduplicate: skip positions within 4 blocks of already-added ones
                List<BlockPos> deduped = new ArrayList<>();
                for (BlockPos pos : found) {
                    // Two positions clash when both |dx| and |dz| are under 4, a 7×7 column square
                    // that ignores Y; with nearest-first order, a stack of logs collapses to its
                    // nearest hit.
                    boolean tooClose = deduped.stream().anyMatch(p ->
                        Math.abs(p.getX()-pos.getX()) < 4 && Math.abs(p.getZ()-pos.getZ()) < 4);
                    if (!tooClose) deduped.add(pos);
                    if (deduped.size() >= maxResults) break;
                }

                JsonObject result = new JsonObject();
                result.addProperty("found", deduped.size());
                result.addProperty("query", query);
                JsonArray arr = new JsonArray();
                for (BlockPos pos : deduped) {
                    JsonObject o = new JsonObject();
                    o.addProperty("x", pos.getX()); o.addProperty("y", pos.getY()); o.addProperty("z", pos.getZ());
                    // Distance is horizontal and truncated: offsets 3 and 4 give exactly 5,
                    // offsets 1 and 1 give 1.
                    o.addProperty("distance", (int) Math.sqrt((pos.getX()-ox)*(pos.getX()-ox) + (pos.getZ()-oz)*(pos.getZ()-oz)));
                    // The block is re-read and reported through Block.toString, which is not the
                    // bare ID form the query takes.
                    o.addProperty("block", level.getBlockState(pos).getBlock().toString());
                    arr.add(o);
                }
                result.add("positions", arr);
                future.complete(result);
            } catch (Exception e) {
                // Catching inside the job keeps the future completed on failure, so the caller
                // gets the message instead of waiting out the timeout.
                future.complete(error("Scan error: " + e.getMessage()));
            }
        });
        // Any wait failure, including interruption, is reported as Timeout.
        try { return wrap(future.get(30, TimeUnit.SECONDS)); }
        catch (Exception e) { return wrap(error("Timeout")); }
    }

    /** Returns true if leaves are nearby and no planks or wooden stairs/slabs sit near this log's level — those point to player-built structures. */
    private boolean isNaturalTree(ServerLevel level, BlockPos logPos) {
        // The box spans 6 blocks each way horizontally and from 2 below to 8 above the log,
        // 13×11×13 = 1,859 blocks; a plank-like block within one level of the log rejects at once,
        // even if leaves were already seen.
        boolean hasLeaves = false;
        for (BlockPos p : BlockPos.betweenClosed(
                logPos.offset(-6, -2, -6), logPos.offset(6, 8, 6))) {
            BlockState st = level.getBlockState(p);
            if (st.is(BlockTags.LEAVES)) hasLeaves = true;
            // Player walls give away quickly: planks, wooden stairs/slabs near log level
            if (Math.abs(p.getY() - logPos.getY()) <= 1 &&
                (st.is(BlockTags.PLANKS) || st.is(BlockTags.WOODEN_STAIRS) || st.is(BlockTags.WOODEN_SLABS))) {
                return false;
            }
        }
        return hasLeaves; // require leaves to confirm it's a real tree
    }

    /**
     * Unparseable or unregistered IDs are dropped without error, so the result can be shorter than
     * ids or empty.
     */
    private List<Block> resolveBlocks(List<String> ids) {
        List<Block> blocks = new ArrayList<>();
        for (String id : ids) {
            String fullId = id.contains(":") ? id : "minecraft:" + id;
            ResourceLocation loc = ResourceLocation.tryParse(fullId);
            if (loc != null && BuiltInRegistries.BLOCK.containsKey(loc))
                blocks.add(BuiltInRegistries.BLOCK.get(loc));
        }
        return blocks;
    }

    /**
     * An exact registered ID wins; otherwise blocks in every namespace whose path contains the
     * query are collected, keeping the first 10 in registry order. "diamond" is not a block ID, so
     * it returns blocks such as diamond_block and diamond_ore.
     */
    private List<Block> resolveQuery(String query) {
        String fullId = query.contains(":") ? query : "minecraft:" + query;
        // tryParse returns null for text with invalid characters such as a space, and then only
        // the substring search runs.
        ResourceLocation loc = ResourceLocation.tryParse(fullId);
        if (loc != null && BuiltInRegistries.BLOCK.containsKey(loc))
            return List.of(BuiltInRegistries.BLOCK.get(loc));
        List<Block> result = new ArrayList<>();
        for (var entry : BuiltInRegistries.BLOCK.entrySet()) {
            if (entry.getKey().location().getPath().contains(query)) result.add(entry.getValue());
            if (result.size() >= 10) break;
        }
        return result;
    }

    /**
     * Failures are reported as {"ok":false,"error":msg} and pass through wrap like normal results.
     */
    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject(); o.addProperty("ok", false); o.addProperty("error", msg); return o;
    }
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject(); JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text"); item.addProperty("text", GSON.toJson(r));
        content.add(item); result.add("content", content); return result;
    }
}
