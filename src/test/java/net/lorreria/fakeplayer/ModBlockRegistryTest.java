package net.lorreria.fakeplayer;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.server.Bootstrap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * How the registry scan sorts block ids. Blocks of a made-up mod "lorretest" are registered for the
 * scan and taken out again afterwards, so the other tests see the usual registry.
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

    @AfterAll
    static void unregisterTestBlocks() throws Exception {
        for (String field : new String[]{"byId", "ids"}) {
            Map<?, ?> map = (Map<?, ?>) field(Registry.class, field).get(BuiltInRegistries.BLOCK);
            map.entrySet().removeIf(e -> String.valueOf(e.getKey()).startsWith("lorretest:")
                    || String.valueOf(e.getValue()).startsWith("lorretest:"));
        }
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
        assertEquals(List.of(block("lorretest:palm_log")), ModBlockRegistry.logsForMod("lorretest"));
    }

    @Test
    void gameBlocksLandInTheirListsAndPlanksSlabsStayOut() {
        assertTrue(ModBlockRegistry.logs().contains(block("minecraft:oak_log")));
        assertTrue(ModBlockRegistry.leaves().contains(block("minecraft:birch_leaves")));
        assertTrue(ModBlockRegistry.ores().contains(block("minecraft:deepslate_iron_ore")));
        assertTrue(ModBlockRegistry.ores().contains(block("minecraft:coal_ore")));
        for (String id : new String[]{"minecraft:oak_planks", "minecraft:oak_slab", "minecraft:stone"}) {
            Block b = block(id);
            assertFalse(ModBlockRegistry.logs().contains(b) || ModBlockRegistry.leaves().contains(b)
                    || ModBlockRegistry.ores().contains(b), id);
        }
        assertEquals(List.of(), ModBlockRegistry.logsForMod("nosuchmod"));
    }
}
