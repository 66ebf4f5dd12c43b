/*
 * Samples terrain on a square grid centred on the fake player and reports each column's ground
 * height, top block and hazards. It then searches that grid for small, nearly level areas and
 * keeps the five nearest. execute clamps radius and step and runs the whole scan on the server
 * thread. It waits up to eight seconds for the JSON result. While building the per-cell output,
 * the scan fills groundYGrid. The flat-zone search reads only that array, so a cell marked as a
 * hazard there can never be part of a zone.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Scans a grid of terrain around the bot and returns ground levels, obstacles, and flat zones.
 * Lets Claude understand the actual terrain before navigating or placing blocks.
 */
public class FakeScanTerrainTool implements McpTool {

    @Override public String getName() { return "scan_terrain"; }

    @Override public String getDescription() {
        return "Scan terrain around the bot in a grid. Returns ground Y levels, surface blocks, " +
               "obstacles, water, drops (cliffs), and best flat zones for building. " +
               "Use BEFORE walking or building to understand the landscape. " +
               "radius: scan radius in blocks (default 24, max 48). " +
               "step: grid resolution (default 2).";
    }

    @Override public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject r = new JsonObject(); r.addProperty("type","number"); r.addProperty("description","Scan radius (default 24, max 48)"); props.add("radius", r);
        JsonObject s = new JsonObject(); s.addProperty("type","number"); s.addProperty("description","Grid step in blocks (default 2)"); props.add("step", s);
        JsonObject schema = new JsonObject(); schema.addProperty("type","object"); schema.add("properties",props); schema.add("required",new JsonArray());
        return schema;
    }

    @Override public JsonObject execute(JsonObject args) {
        // Only an upper cap of 48 applies to radius, while step is clamped to 1..4, so a step of
        // 10 becomes 4 and 0 becomes 1.
        int radius = args.has("radius") ? Math.min(args.get("radius").getAsInt(), 48) : 24;
        int step   = args.has("step")   ? Math.max(1, Math.min(args.get("step").getAsInt(), 4)) : 2;

        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        if (server == null) return wrap(FakePlayerManager.error("Not in singleplayer"));

        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        server.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) { future.complete(FakePlayerManager.error("Bot not spawned")); return; }

            ServerLevel level = (ServerLevel) bot.level();
            // floor rather than a cast, so negative positions round down: x = -0.5 gives -1.
            int cx = (int) Math.floor(bot.getX());
            int cy = (int) Math.floor(bot.getY());
            int cz = (int) Math.floor(bot.getZ());

            // Build grid scan
            JsonObject result = new JsonObject();
            result.addProperty("center_x", cx); result.addProperty("center_y", cy); result.addProperty("center_z", cz);
            result.addProperty("radius", radius); result.addProperty("step", step);

            JsonArray grid = new JsonArray();
            int startX = cx - radius, startZ = cz - radius;
            // Radius 24 with step 2 gives 24 columns plus one, that is 25 per axis and 625 cells,
            // at offsets -24, -22 … +24. Radius 5 with step 2 gives 6 columns, at offsets -5, -3 …
            // +5.
            int cols   = (2 * radius / step) + 1;
            int rows   = (2 * radius / step) + 1;
            // Cell (gi, gj) is stored at index gi * rows + gj. Here gi runs along x and gj along
            // z, and the zone search uses the same indexing.
            int[] groundYGrid = new int[cols * rows];

            for (int gi = 0; gi < cols; gi++) {
                for (int gj = 0; gj < rows; gj++) {
                    int wx = startX + gi * step;
                    int wz = startZ + gj * step;

                    // Find ground from the heightmap
                    int surfY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wx, wz);
                    BlockPos surfPos = new BlockPos(wx, surfY - 1, wz);
                    BlockState surfState = level.getBlockState(surfPos);
                    String block = blockName(surfState);

                    // Check if feet have space (surface level is air = walkable)
                    boolean headClear = level.getBlockState(new BlockPos(wx, surfY, wz)).isAir()
                                     && level.getBlockState(new BlockPos(wx, surfY + 1, wz)).isAir();

                    // Check for drop (cliff): a neighbouring cell more than 3 blocks lower
                    boolean isDrop = false;
                    // Neighbours are one grid step away in the four axis directions and may lie
                    // outside the scanned square. Only a downward step counts: ground at 70 next
                    // to 66 is a drop of 4, while a rise is never one.
                    for (int[] nb : new int[][]{{step,0},{-step,0},{0,step},{0,-step}}) {
                        int nbSurfY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wx + nb[0], wz + nb[1]);
                        if (surfY - nbSurfY > 3) { isDrop = true; break; }
                    }

                    // Besides liquid states, any block whose id contains "water" or "ice" is
                    // marked as water, so ice counts too.
                    boolean isWater = surfState.liquid() || block.contains("water") || block.contains("ice");
                    boolean isLava  = block.contains("lava");

                    JsonObject cell = new JsonObject();
                    cell.addProperty("dx", wx - cx); cell.addProperty("dz", wz - cz);
                    cell.addProperty("y", surfY - 1); // ground level
                    cell.addProperty("block", block);
                    cell.addProperty("clear", headClear);
                    if (isDrop)  cell.addProperty("drop", true);
                    if (isWater) cell.addProperty("water", true);
                    if (isLava)  cell.addProperty("lava", true);
                    grid.add(cell);

                    // Integer.MIN_VALUE marks a drop, water or lava cell, and any zone window
                    // containing it is rejected.
                    groundYGrid[gi * rows + gj] = (!isDrop && !isWater && !isLava) ? surfY - 1 : Integer.MIN_VALUE;
                }
            }
            result.add("grid", grid);

            // Find flat zones (W×D area with uniform ground level within 1 block)
            // Every zone is tried; the 5 nearest are kept
            int tolerance = 1; // max Y difference across zone
            List<JsonObject> zones = new ArrayList<>();
            Comparator<JsonObject> byDist = (a, b) -> a.get("dist_from_bot").getAsInt() - b.get("dist_from_bot").getAsInt();

            // Try zone sizes from big to small
            int[] widths  = {6, 5, 4, 3};
            int[] depths  = {6, 5, 4, 3};
            for (int w : widths) {
                for (int d : depths) {
                    // The number of grid cells a zone spans depends on step: with step 2 and w = 6
                    // it samples 4 cells, at 0, 2, 4 and 6 blocks from the corner.
                    int wCells = w / step + 1;
                    int dCells = d / step + 1;
                    // Windows slide one grid cell at a time for all sixteen width and depth pairs.
                    // Overlapping zones, and the same area at several sizes, can therefore all be
                    // kept.
                    for (int gi = 0; gi <= cols - wCells; gi++) {
                        for (int gj = 0; gj <= rows - dCells; gj++) {
                            int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
                            boolean valid = true;
                            for (int di = 0; di < wCells && valid; di++) {
                                for (int dj = 0; dj < dCells && valid; dj++) {
                                    int y = groundYGrid[(gi + di) * rows + (gj + dj)];
                                    // This break leaves only the inner loop, and the valid test in
                                    // the outer loop condition stops the rest.
                                    if (y == Integer.MIN_VALUE) { valid = false; break; }
                                    if (y < minY) minY = y;
                                    if (y > maxY) maxY = y;
                                    if (maxY - minY > tolerance) valid = false;
                                }
                            }
                            if (!valid || minY == Integer.MAX_VALUE) continue;
                            // Convert grid cell to world coords (top-left corner)
                            int zoneX = startX + gi * step;
                            int zoneZ = startZ + gj * step;
                            JsonObject zone = new JsonObject();
                            zone.addProperty("x1", zoneX); zone.addProperty("z1", zoneZ);
                            // x2 = x1 + w is inclusive, which is why the width is reported as w +
                            // 1: w = 6 covers seven blocks, x1 to x1 + 6.
                            zone.addProperty("x2", zoneX + w); zone.addProperty("z2", zoneZ + d);
                            // The lowest ground Y in the window is reported, so the rest of the
                            // zone is at most one block higher.
                            zone.addProperty("y", minY);
                            zone.addProperty("width", w + 1); zone.addProperty("depth", d + 1);
                            // The distance is measured from the zone's integer centre to the bot's
                            // floored position and truncated. For example, x1 = cx + 3, z1 = cz +
                            // 4 with w = d = 6 gives offsets 6 and 7, and sqrt(85) = 9.2 becomes
                            // 9.
                            zone.addProperty("dist_from_bot", (int) Math.sqrt((zoneX + w/2 - cx) * (zoneX + w/2 - cx)
                                                                             + (zoneZ + d/2 - cz) * (zoneZ + d/2 - cz)));
                            zones.add(zone);
                            // Only the 5 nearest stay: past 5 the farthest is dropped.
                            if (zones.size() > 5) { zones.sort(byDist); zones.remove(5); }
                        }
                    }
                }
            }

            // Sort by distance from bot
            zones.sort(byDist);
            JsonArray zoneArr = new JsonArray();
            zones.forEach(zoneArr::add);
            result.add("flat_zones", zoneArr);

            // Summary
            JsonObject summary = new JsonObject();
            summary.addProperty("total_cells", grid.size());
            summary.addProperty("flat_zones_found", zones.size());
            if (!zones.isEmpty()) {
                // The best zone is the nearest one, not the largest.
                JsonObject best = zones.get(0);
                summary.addProperty("best_zone", String.format("x=%d..%d z=%d..%d y=%d (dist %d)",
                    best.get("x1").getAsInt(), best.get("x2").getAsInt(),
                    best.get("z1").getAsInt(), best.get("z2").getAsInt(),
                    best.get("y").getAsInt(), best.get("dist_from_bot").getAsInt()));
            }
            result.add("summary", summary);
            future.complete(result);
        });

        // Waits up to eight seconds for the scan. A timeout or an interruption becomes an error
        // result.
        try { return wrap(future.get(8, TimeUnit.SECONDS)); }
        catch (Exception e) { return wrap(FakePlayerManager.error("Terrain scan error: " + e.getMessage())); }
    }

    /**
     * Only the registry path is kept, so "minecraft:grass_block" becomes "grass_block". Blocks
     * from other namespaces lose their prefix too, and the water, ice and lava substring checks
     * apply to them as well.
     */
    private String blockName(BlockState st) {
        if (st.isAir()) return "air";
        return BuiltInRegistries.BLOCK.getKey(st.getBlock()).getPath();
    }

    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        // The text is the compact JSON from JsonObject.toString rather than from a Gson instance,
        // but it has the same content shape as the other tools.
        JsonObject item = new JsonObject(); item.addProperty("type","text"); item.addProperty("text", r.toString()); content.add(item);
        result.add("content", content); return result;
    }
}
