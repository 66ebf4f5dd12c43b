package net.lorreria.fakeplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Scans the block registry once and groups blocks by mod ID
 * and functional category (logs, leaves, ores).  All mods appear automatically
 * — no hard-coded list of mod names required.
 */
public final class ModBlockRegistry {

    // ── Volatile flag — we only scan once ────────────────────────────────
    private static volatile boolean initialized = false;

    // mod-id → category → list of blocks
    // categories: "logs", "leaves", "ores"
    private static final Map<String, Map<String, List<Block>>> byMod = new ConcurrentHashMap<>();

    // flat lists across all mods
    private static final List<Block> allLogs   = new ArrayList<>();
    private static final List<Block> allLeaves = new ArrayList<>();
    private static final List<Block> allOres   = new ArrayList<>();

    private ModBlockRegistry() {}

    // ─────────────────────────────────────────────────────────────────────
    // Init — runs once, on first query at the latest
    // ─────────────────────────────────────────────────────────────────────

    public static synchronized void init() {
        // synchronized lets only one thread run the scan, and initialized is set once it is done.
        // Blocks registered after the first call are never picked up.
        if (initialized) return;

        // Lists fill in registry iteration order.
        for (Map.Entry<ResourceKey<Block>, Block> entry : BuiltInRegistries.BLOCK.entrySet()) {
            ResourceLocation id = entry.getKey().location();
            Block block         = entry.getValue();
            String path         = id.getPath();
            String mod          = id.getNamespace();

            // Only the path is categorized, so the same rules apply to every namespace.
            String category = categorize(path);
            if (category == null) continue;

            byMod.computeIfAbsent(mod, k -> new LinkedHashMap<>())
                 .computeIfAbsent(category, k -> new ArrayList<>())
                 .add(block);

            // Each block also lands in one flat list, matching its per-mod category.
            switch (category) {
                case "logs"   -> allLogs.add(block);
                case "leaves" -> allLeaves.add(block);
                case "ores"   -> allOres.add(block);
            }
        }
        initialized = true;
    }

    // ─────────────────────────────────────────────────────────────────────
    // Query
    // ─────────────────────────────────────────────────────────────────────

    /** All chopable logs/trunks/stems across every installed mod. */
    public static List<Block> logs()   { ensureInit(); return Collections.unmodifiableList(allLogs); }
    /** All leaf blocks across every installed mod. */
    public static List<Block> leaves() { ensureInit(); return Collections.unmodifiableList(allLeaves); }
    /** All ore blocks across every installed mod. */
    public static List<Block> ores()   { ensureInit(); return Collections.unmodifiableList(allOres); }

    /** Logs for a specific mod (e.g. "quark", "thermal", "biomesoplenty"). */
    public static List<Block> logsForMod(String modId) {
        ensureInit();
        // An unknown mod or a mod without logs yields an empty immutable list.
        return byMod.getOrDefault(modId, Map.of()).getOrDefault("logs", List.of());
    }

    /** Full summary: mod ID → category → block IDs. */
    public static Map<String, Map<String, List<String>>> summary() {
        ensureInit();
        // Builds a fresh copy on each call, with IDs formatted as "namespace:path".
        Map<String, Map<String, List<String>>> result = new LinkedHashMap<>();
        for (var modEntry : byMod.entrySet()) {
            Map<String, List<String>> cats = new LinkedHashMap<>();
            for (var catEntry : modEntry.getValue().entrySet()) {
                List<String> ids = new ArrayList<>();
                for (Block b : catEntry.getValue())
                    ids.add(BuiltInRegistries.BLOCK.getKey(b).toString());
                cats.put(catEntry.getKey(), ids);
            }
            result.put(modEntry.getKey(), cats);
        }
        return result;
    }

    /** Set of mod IDs whose blocks were discovered. */
    public static Set<String> modsWithBlocks() {
        ensureInit();
        // Read-only view of the live key set.
        return Collections.unmodifiableSet(byMod.keySet());
    }

    // ─────────────────────────────────────────────────────────────────────
    // Categorisation heuristics
    // ─────────────────────────────────────────────────────────────────────

    private static String categorize(String path) {
        // skip processed wood items (planks, slabs, doors, ...), bark and crop stems
        if (path.contains("plank") || path.contains("slab") || path.contains("stair")
                || path.contains("fence") || path.contains("door") || path.contains("trapdoor")
                || path.contains("button") || path.contains("pressure") || path.contains("sign")
                || path.contains("boat") || path.contains("chest") || path.contains("bark")
                || path.endsWith("pumpkin_stem") || path.endsWith("melon_stem"))
            return null;

        // Exclusions run first, then leaves, then logs, then ores. "oak_planks" and
        // "oak_hanging_sign" give null, "oak_leaves" gives leaves, "stripped_oak_log" and
        // "crimson_stem" give logs, and "deepslate_iron_ore" gives ores. A path matching both
        // leaves and a log pattern counts as leaves.
        if (path.contains("leaves")) return "leaves";

        // Logs, branches, trunks, stems, hyphae and bamboo blocks
        boolean isTrunk = path.contains("_log") || path.contains("log_")
                || path.equals("log")
                || path.contains("branch")
                || path.contains("trunk")
                || path.contains("_stem") || path.contains("hyphae")
                || path.contains("bamboo_block");
        if (isTrunk) return "logs";

        if (path.contains("_ore") || path.contains("ore_")) return "ores";

        return null;
    }

    // ─────────────────────────────────────────────────────────────────────

    private static void ensureInit() { if (!initialized) init(); }
}
