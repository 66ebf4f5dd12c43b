package net.lorreria.fakeplayer;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.server.Bootstrap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * How the registry scan sorts block ids. Blocks of a made-up mod "lorretest" are registered for the
 * scan; they stay, as an installed mod's would, and no other test counts the mods.
 */
class ModBlockRegistryTest {

    private static final String[] TEST_IDS = {
        "palm_log", "palm_log_leaves", "palm_log_slab", "log_planks", "ore_door", "deepslate_ruby_ore", "palm_wood"};

    @BeforeAll
    static void registerTestBlocks() throws Exception {
        Bootstrap.bootStrap(); // the game's blocks first
        for (String id : TEST_IDS) BuiltInRegistries.BLOCK.register("lorretest:" + id, new Block(Block.Kind.SOLID, 2f));
        rescan();
    }

    /** Forgets the first scan, so the next query scans the registry as it is now. */
    private static void rescan() throws Exception {
        field(ModBlockRegistry.class, "initialized").setBoolean(null, false);
        for (String f : new String[]{"byMod", "allLogs", "allLeaves", "allOres"}) {
            Object v = field(ModBlockRegistry.class, f).get(null);
            if (v instanceof Map<?, ?> m) m.clear(); else ((Collection<?>) v).clear();
        }
        ModBlockRegistry.init();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Block block(String id) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
    }

    @Test
    void sortsByNameWithExclusionsFirstThenLeavesLogsOres() {
        Map<String, List<String>> mod = ModBlockRegistry.summary().get("lorretest");
        assertEquals(Map.of(
                "logs", List.of("lorretest:palm_log"),
                "leaves", List.of("lorretest:palm_log_leaves"),
                "ores", List.of("lorretest:deepslate_ruby_ore")), mod);
        assertTrue(ModBlockRegistry.leaves().contains(block("lorretest:palm_log_leaves")));
        assertFalse(ModBlockRegistry.logs().contains(block("lorretest:palm_log_leaves")));
    }
}
