/*
 * Finds the nearest tree or ore block around the fake player, then has the bot walk there, dig it
 * and collect drops, and replies only when that chain ends or times out. execute runs the search
 * on the integrated server thread. It resolves the target to a list of blocks, samples a grid of
 * columns near the surface height around the bot, keeps the matches (trees filtered by
 * isNaturalTree) and sorts them by horizontal distance. It then builds a ChainedTask of
 * WalkToTask, DigAreaTask and CollectTask for BotTaskManager, whose returned future completes the
 * tool's own future. Two time-outs nest: 300 seconds on the task and 310 seconds on the caller's
 * wait.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.fakeplayer.ModBlockRegistry;
import net.lorreria.fakeplayer.tasks.ChainedTask;
import net.lorreria.fakeplayer.tasks.CollectTask;
import net.lorreria.fakeplayer.tasks.DigAreaTask;
import net.lorreria.fakeplayer.tasks.WalkToTask;
import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Finds nearest tree or ore, walks to it, digs it, and collects drops — all blocking.
 *
 * Supported targets: tree, log, ore, iron, diamond, coal, gold, copper, lapis, redstone, emerald
 * Russian aliases: руда, железо, алмаз, уголь, золото, медь, лазурит, редстоун, изумруд
 *
 * Usage: fake_harvest "iron"  /  fake_harvest "tree"
 */
public class FakeHarvestTool implements McpTool {
    /**
     * Ids used for the generic "ore"/"руда" target; toBlocks later drops any id that is not in the
     * block registry.
     */
    private static final List<String> ALL_ORES = List.of(
        "minecraft:coal_ore", "minecraft:iron_ore", "minecraft:gold_ore",
        "minecraft:diamond_ore", "minecraft:emerald_ore", "minecraft:lapis_ore",
        "minecraft:redstone_ore", "minecraft:copper_ore",
        "minecraft:deepslate_iron_ore", "minecraft:deepslate_gold_ore",
        "minecraft:deepslate_diamond_ore", "minecraft:deepslate_coal_ore",
        "minecraft:deepslate_copper_ore", "minecraft:deepslate_lapis_ore",
        "minecraft:deepslate_redstone_ore", "minecraft:deepslate_emerald_ore"
    );

    @Override public String getName() { return "fake_harvest"; }
    @Override public String getDescription() {
        return "Find nearest tree/ore, walk there, harvest it, collect drops (fully blocking). " +
               "target: 'tree', 'iron', 'coal', 'diamond', 'gold', 'copper', 'lapis', 'redstone', 'emerald', 'ore'. " +
               "radius: search radius (default 300). " +
               "Returns 'arrived + dug + collected N items' or error.";
    }
    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject t = new JsonObject(); t.addProperty("type", "string");
        t.addProperty("description", "What to harvest: 'tree', 'iron', 'coal', 'diamond', 'gold', 'ore'");
        props.add("target", t);
        JsonObject r = new JsonObject(); r.addProperty("type", "number");
        r.addProperty("description", "Search radius (default 300)");
        props.add("radius", r);
        JsonArray req = new JsonArray(); req.add("target");
        JsonObject s = new JsonObject(); s.addProperty("type","object");
        s.add("properties", props); s.add("required", req);
        return s;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        String target = args.has("target") ? args.get("target").getAsString().toLowerCase() : "tree";
        // A caller radius is capped at 1000; without one, the radius is 300.
        int radius = args.has("radius") ? Math.min(args.get("radius").getAsInt(), 1000) : 300;

        Minecraft mc = Minecraft.getInstance();
        IntegratedServer srv = mc.getSingleplayerServer();
        if (srv == null) return wrap(FakePlayerManager.error("Not in singleplayer world"));

        CompletableFuture<JsonObject> toolFuture = new CompletableFuture<>();

        srv.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) {
                toolFuture.complete(FakePlayerManager.error("Bot not spawned"));
                return;
            }
            ServerLevel level = (ServerLevel) bot.level();
            double ox = bot.getX(), oz = bot.getZ();
            // bx/bz are the integer centre of the scan grid; ox/oz keep the exact position for the
            // distance sort and the reported distance.
            int bx = (int)ox, bz = (int)oz;

            boolean isTree = target.equals("tree") || target.equals("log");
            // Tree targets use the log blocks from ModBlockRegistry; everything else goes through
            // resolveTarget and toBlocks, and an empty list means no registered block matched the
            // name.
            List<Block> blocks = isTree ? new ArrayList<>(ModBlockRegistry.logs()) : toBlocks(resolveTarget(target));
            if (blocks.isEmpty()) {
                toolFuture.complete(FakePlayerManager.error("Unknown target: " + target));
                return;
            }

            // Find nearest target block
            int step = radius > 500 ? 6 : 3;
            List<BlockPos> candidates = new ArrayList<>();
            // Sampling every third column (every sixth past radius 500) keeps the scan bounded: at
            // radius 300 each axis has 201 samples, about 31,700 grid points fall inside the
            // circle, and each column checks 20 heights.
            for (int dx = -radius; dx <= radius; dx += step)
                for (int dz = -radius; dz <= radius; dz += step) {
                    // Skips grid corners outside the circle of the given radius; the squares are
                    // computed in long.
                    if ((long)dx*dx+(long)dz*dz > (long)radius*radius) continue;
                    int cx=bx+dx, cz=bz+dz;
                    int surfY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);
                    // Checks heights from 5 below to 14 above the surface height that ignores
                    // leaves, so surface ores and trunks are found but deeper ores are not.
                    for (int dy=-5; dy<=14; dy++) {
                        int cy = surfY+dy;
                        if (cy < level.getMinBuildHeight() || cy > level.getMaxBuildHeight()) continue;
                        BlockPos pos = new BlockPos(cx,cy,cz);
                        BlockState st = level.getBlockState(pos);
                        if (blocks.stream().anyMatch(b -> st.is(b))) {
                            // Log positions with no leaves in range, or with wood planks, stairs
                            // or slabs beside them, are skipped.
                            if (isTree && !isNaturalTree(level, pos)) continue;
                            candidates.add(pos);
                        }
                    }
                }

            if (candidates.isEmpty()) {
                toolFuture.complete(FakePlayerManager.error("No '"+target+"' found within "+radius+" blocks."));
                return;
            }

            // Only horizontal squared distance counts, so height does not change which candidate
            // wins; equal distances keep scan order because List.sort is stable.
            candidates.sort(Comparator.comparingDouble(p ->
                (p.getX()-ox)*(p.getX()-ox) + (p.getZ()-oz)*(p.getZ()-oz)));
            // For trees the nearest log may sit mid-trunk, so findTrunkBase walks down to the
            // lowest connected log to get the spot to stand at and dig upward from.
            BlockPos nearest = candidates.get(0);

            // For trees: dig the trunk from its base upward
            BlockPos digBase = isTree ? findTrunkBase(level, nearest, blocks) : nearest;
            BlockPos digFrom, digTo;
            if (isTree) {
                digFrom = digBase;
                // The tree dig box is a one-block column from the base to 8 above it; for ores the
                // dig box is the single matched block.
                digTo   = new BlockPos(digBase.getX(), digBase.getY()+8, digBase.getZ());
            } else {
                digFrom = nearest; digTo = nearest;
            }

            // Measured to the matched block, not the trunk base, and used only in the success
            // message.
            double dist = Math.sqrt((nearest.getX()-ox)*(nearest.getX()-ox)+
                                    (nearest.getZ()-oz)*(nearest.getZ()-oz));

            // Build task chain: WalkTo(digBase) → DigArea(digFrom→digTo) → Collect
            WalkToTask walk = new WalkToTask(
                digBase.getX()+0.5, digBase.getY(), digBase.getZ()+0.5);
            DigAreaTask dig  = new DigAreaTask(digFrom, digTo, isTree);
            CollectTask collect = new CollectTask(24, null);
            ChainedTask chained = new ChainedTask(walk, dig, collect);

            // setTask returns a future; the callback chain below bounds it at 300 seconds and
            // turns its outcome into the tool result.
            CompletableFuture<String> taskDone = BotTaskManager.setTask(chained);

            // Wait for task to complete (generous timeout), then respond
            taskDone.orTimeout(300, TimeUnit.SECONDS)
                .whenComplete((res, ex) -> {
                    // Skips the callback if the tool future already holds a result.
                    if (toolFuture.isDone()) return;
                    FakePlayer currentBot = FakePlayerManager.getBot();
                    String pos = currentBot != null ? currentBot.blockPosition().toShortString() : "?";
                    // A non-null exception includes the 300-second time-out from orTimeout; the
                    // task is cancelled so the bot stops before the error is sent.
                    if (ex != null) {
                        BotTaskManager.cancelTask();
                        toolFuture.complete(FakePlayerManager.error(
                            "Timeout — bot at " + pos));
                    } else {
                        toolFuture.complete(FakePlayerManager.ok(
                            String.format("Harvested %s at %s (%.0f blocks away). Result: %s. Bot now at %s.",
                                target, digBase.toShortString(), dist, res, pos)));
                    }
                });
        });

        try {
            // This wait is ten seconds longer than the task time-out, so the callback normally
            // sets the result first; if the wait still fails, the running task is cancelled here.
            return wrap(toolFuture.get(310, TimeUnit.SECONDS));
        } catch (Exception e) {
            BotTaskManager.cancelTask();
            return wrap(FakePlayerManager.error("Tool timeout: " + e.getMessage()));
        }
    }

    private BlockPos findTrunkBase(ServerLevel level, BlockPos start, List<Block> logs) {
        // Walk down from start to find the bottom of the trunk
        BlockPos cur = start;
        // At most 16 steps down, so the base is at most 16 blocks below the start; the loop stops
        // at the first block that is not a log.
        for (int i = 0; i < 16; i++) {
            BlockPos below = cur.below();
            BlockState st = level.getBlockState(below);
            if (logs.stream().anyMatch(b -> st.is(b))) cur = below;
            else break;
        }
        return cur;
    }

    /** Check if a block is part of a natural tree (leaves nearby) vs a player structure */
    private boolean isNaturalTree(ServerLevel level, BlockPos pos) {
        // Scan 7 blocks horizontally, from 2 below to 8 above, for leaves
        boolean leaves = false;
        // Any leaves block anywhere in the box counts, because the leaves test runs before the
        // height filter; only the rows within one block of pos are checked for planks, stairs and
        // slabs.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-7,-2,-7), pos.offset(7,8,7))) {
            if (level.getBlockState(p).is(BlockTags.LEAVES)) leaves = true;
            if (Math.abs(p.getY()-pos.getY()) > 1) continue;
            BlockState state = level.getBlockState(p);
            if (state.is(BlockTags.PLANKS)
                || state.is(BlockTags.WOODEN_STAIRS)
                || state.is(BlockTags.WOODEN_SLABS)) {
                return false; // planks/stairs/slabs at the same height = player-built
            }
        }
        // True only when leaves were found and no wooden planks, stairs or slabs appeared in those
        // three rows.
        return leaves;
    }

    private List<String> resolveTarget(String t) {
        // English and Russian aliases map to vanilla ore ids; any other word becomes "minecraft:"
        // plus the word, so "stone" resolves to minecraft:stone.
        return switch (t) {
            case "ore",  "руда"             -> ALL_ORES;
            case "iron", "железо"           -> List.of("minecraft:iron_ore",    "minecraft:deepslate_iron_ore");
            case "coal", "уголь"            -> List.of("minecraft:coal_ore",    "minecraft:deepslate_coal_ore");
            case "diamond", "алмаз"         -> List.of("minecraft:diamond_ore", "minecraft:deepslate_diamond_ore");
            case "gold", "золото"           -> List.of("minecraft:gold_ore",    "minecraft:deepslate_gold_ore");
            case "copper", "медь"           -> List.of("minecraft:copper_ore",  "minecraft:deepslate_copper_ore");
            case "lapis", "лазурит"         -> List.of("minecraft:lapis_ore",   "minecraft:deepslate_lapis_ore");
            case "redstone", "редстоун"     -> List.of("minecraft:redstone_ore","minecraft:deepslate_redstone_ore");
            case "emerald", "изумруд"       -> List.of("minecraft:emerald_ore", "minecraft:deepslate_emerald_ore");
            default -> List.of("minecraft:"+t);
        };
    }

    private List<Block> toBlocks(List<String> ids) {
        List<Block> out = new ArrayList<>();
        for (String id : ids) {
            // Ids that fail to parse or are not in the block registry are dropped without notice,
            // so the list may come back shorter or empty.
            ResourceLocation loc = ResourceLocation.tryParse(id);
            if (loc != null && BuiltInRegistries.BLOCK.containsKey(loc))
                out.add(BuiltInRegistries.BLOCK.get(loc));
        }
        return out;
    }

    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject();
        // Serializes the result with JsonObject.toString and nests it as the text of the single
        // content item.
        item.addProperty("type","text"); item.addProperty("text", r.toString());
        content.add(item); result.add("content", content);
        return result;
    }
}
