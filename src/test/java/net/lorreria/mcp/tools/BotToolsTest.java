package net.lorreria.mcp.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.lorreria.TestGame.onServer;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.lorreria.LorreRiaMod;
import net.lorreria.TestGame;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The bot tools driven over HTTP the way an MCP client does, in the stand-in game. Superflat:
 * grass at y -61, air from y -60. Each test works in its own area and spawns the bot when needed.
 */
class BotToolsTest {

    @BeforeAll
    static void startGame() throws Exception {
        Main.boot();
        // The saved bot inventory lives in the game directory and would leak between runs.
        Files.deleteIfExists(FMLPaths.GAMEDIR.get().resolve("claudebot-inventory.nbt"));
        TestGame.enterWorldWithClaudeMode();
        // Another game on this machine may hold the MCP port for a while; enter again until ours
        // has it.
        for (int i = 0; i < 60 && !LorreRiaMod.getMcpServer().isRunning(); i++) {
            Thread.sleep(2000);
            TestGame.enterWorldWithClaudeMode();
        }
        assertTrue(LorreRiaMod.getMcpServer().isRunning(), "MCP port 25566 is taken");
        // A bot left from an earlier world would still be held by the manager.
        call("fake_remove", "{}");
    }

    @Test
    void teleportAndChat() throws Exception {
        ensureBot();
        // Without y the bot lands on the ground.
        assertTrue(call("fake_tp", "{\"x\":5.5,\"z\":7.5}").get("ok").getAsBoolean());
        JsonObject status = call("fake_status", "{}");
        assertEquals(5.5, status.get("x").getAsDouble());
        assertEquals(-60.0, status.get("y").getAsDouble());
        assertEquals(7.5, status.get("z").getAsDouble());
        assertEquals("Teleported to 3.5 -50 7.5",
                call("fake_tp", "{\"x\":3.5,\"y\":-50,\"z\":7.5}").get("message").getAsString());

        call("fake_chat", "{\"message\":\"hello\"}");
        assertTrue(TestGame.await(5, () -> Main.CHAT.contains("<ClaudeBot> hello")));
        call("fake_chat", "{\"message\":\"/say hi\"}");
        assertTrue(TestGame.await(5, () -> Main.CHAT.contains("[ClaudeBot] hi")));
    }

    @Test
    void digBreaksBlockAndDropsIt() throws Exception {
        ensureBot();
        Main.command("chat /setblock 22 -60 0 dirt");
        call("fake_tp", "{\"x\":20.5,\"y\":-1,\"z\":3.5}");
        JsonObject dug = call("fake_dig", "{\"x\":22,\"y\":-60,\"z\":0}");
        assertEquals("Dug Dirt at 22 -60 0", dug.get("message").getAsString(), dug.toString());
        assertEquals("air", blockAt(22, -60, 0));
        assertEquals(List.of("dirt"), itemsNear(22, -60, 0, 1));

        JsonObject air = call("fake_dig", "{\"x\":22,\"y\":-50,\"z\":0}");
        assertFalse(air.get("ok").getAsBoolean());
        assertEquals("No block at 22 -50 0", air.get("error").getAsString());
    }

    @Test
    void digAreaBreaksEveryBlockOfTheBox() throws Exception {
        ensureBot();
        Main.command("chat /fill 31 -60 0 32 -59 1 dirt");
        assertEquals("dirt", blockAt(32, -59, 1));
        call("fake_tp", "{\"x\":30.5,\"y\":-1,\"z\":3.5}");
        int dirt = count("dirt");
        JsonObject r = call("fake_dig_area", "{\"x1\":32,\"y1\":-59,\"z1\":1,\"x2\":31,\"y2\":-60,\"z2\":0}");
        assertEquals("done", r.get("status").getAsString(), r.toString());
        assertEquals("dug 8 of 8 blocks", r.get("result").getAsString());
        for (int x = 31; x <= 32; x++)
            for (int y = -60; y <= -59; y++)
                for (int z = 0; z <= 1; z++)
                    assertEquals("air", blockAt(x, y, z));
        // Every block dropped its item; the bot may already have picked some up.
        assertEquals(8, itemsNear(31.5, -60, 0.5, 3).stream().filter("dirt"::equals).count()
                + count("dirt") - dirt);
    }

    @Test
    void harvestTreeFellsTrunkAndCollectsLogs() throws Exception {
        ensureBot();
        // Leaves first, then the trunk through them: logs at y -60..-56 in column 46/63, far
        // enough from the other tests' drops that the bot collects only the tree's.
        Main.command("chat /fill 44 -57 61 48 -55 65 oak_leaves");
        Main.command("chat /fill 46 -60 63 46 -56 63 oak_log");
        // A forest to the west, farther off, where the search starts and finds hundreds of logs first.
        Main.command("chat /fill 10 -60 33 28 -56 87 oak_log");
        Main.command("chat /fill 10 -55 33 28 -55 87 oak_leaves");
        // The search steps by 3 from the bot's block, so the trunk sits 6/3 blocks off it.
        call("fake_tp", "{\"x\":40.5,\"y\":-1,\"z\":60.5}");
        int before = count("oak_log");

        JsonObject r = call("fake_harvest", "{\"target\":\"tree\",\"radius\":30}");
        assertTrue(r.get("message").getAsString().startsWith("Harvested tree at 46, -60, 63"), r.toString());
        for (int y = -60; y <= -56; y++) assertEquals("air", blockAt(46, y, 63));
        assertEquals("oak_leaves", blockAt(46, -55, 63));
        // The logs fell where the trunk stood, so the bot walked there to pick them up.
        assertEquals(before + 5, count("oak_log"));
    }

    @Test
    void buildPlacesTheShapeWithBlocksFromTheInventory() throws Exception {
        ensureBot();
        call("fake_tp", "{\"x\":58.5,\"y\":-1,\"z\":6.5}");
        onServer(() -> { FakePlayerManager.getBot().getInventory().setItem(0, new ItemStack(Items.OAK_PLANKS, 1)); return null; });
        int dirt = count("dirt");
        // The bot is not in the player list, so it gives itself the blocks; they land beside the
        // plank in slot 0, and are what it builds with.
        call("fake_chat", "{\"message\":\"/give @s dirt 64\"}");
        assertEquals(dirt + 64, count("dirt"));

        int floor = 9;
        JsonObject r = call("fake_build", "{\"shape\":\"floor\",\"x1\":62,\"y1\":-60,\"z1\":2,\"x2\":60,\"y2\":-60,\"z2\":0,\"item\":\"dirt\"}");
        assertEquals("Building floor (9 blocks). Started!", r.get("message").getAsString(), r.toString());
        assertTrue(TestGame.await(20, () -> countBlocks("dirt", 60, -60, 0, 62, -60, 2) == floor));
        assertEquals(dirt + 64 - floor, count("dirt"));

        // A hollow 3x3x3 box is all but its centre.
        int box = 26;
        call("fake_build", "{\"shape\":\"box\",\"x1\":66,\"y1\":-60,\"z1\":0,\"x2\":68,\"y2\":-58,\"z2\":2,\"item\":\"dirt\",\"hollow\":true}");
        assertTrue(TestGame.await(20, () -> countBlocks("dirt", 66, -60, 0, 68, -58, 2) == box));
        assertEquals("air", blockAt(67, -59, 1));
        int left = dirt + 64 - floor - box;
        assertEquals(left, count("dirt"));

        JsonObject tooFew = call("fake_build", "{\"shape\":\"wall\",\"x1\":70,\"y1\":-60,\"z1\":0,\"x2\":79,\"y2\":-56,\"z2\":0,\"item\":\"dirt\"}");
        assertEquals("Need 50 blocks but only have " + left + ". Reduce area.", tooFew.get("error").getAsString());
    }

    @Test
    void removeThenSpawnBringsBackTheInventory() throws Exception {
        ensureBot();
        call("fake_chat", "{\"message\":\"/give @s stone 7\"}");
        List<String> before = inventory();
        assertTrue(before.stream().anyMatch(s -> s.endsWith("stone x7")), before.toString());

        assertEquals("Bot removed.", call("fake_remove", "{}").get("message").getAsString());
        assertFalse(call("fake_status", "{}").get("spawned").getAsBoolean());
        assertTrue(call("fake_spawn", "{}").get("ok").getAsBoolean());
        assertEquals(before, inventory());
    }

    @Test
    void toolsWithoutBotAnswerErrors() throws Exception {
        call("fake_remove", "{}");
        assertFalse(call("fake_status", "{}").get("spawned").getAsBoolean());
        assertEquals("Bot is not spawned.", call("fake_tp", "{\"x\":0,\"z\":0}").get("error").getAsString());
    }

    // ── helpers ────────────────────────────────────────────────────────────

    /** Calls a tool over HTTP and returns the JSON its text content carries. */
    private static JsonObject call(String tool, String args) throws Exception {
        return TestGame.tool(tool, args).getAsJsonObject();
    }

    private static void ensureBot() throws Exception {
        if (!call("fake_status", "{}").get("spawned").getAsBoolean())
            assertTrue(call("fake_spawn", "{}").get("ok").getAsBoolean());
    }

    private static ServerLevel level() {
        return Minecraft.getInstance().getSingleplayerServer().overworld();
    }

    private static String blockAt(int x, int y, int z) throws Exception {
        return onServer(() -> BuiltInRegistries.BLOCK.getKey(
                level().getBlockState(new BlockPos(x, y, z)).getBlock()).getPath());
    }

    private static int countBlocks(String id, int x1, int y1, int z1, int x2, int y2, int z2) {
        try {
            return onServer(() -> {
                int n = 0;
                for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2)))
                    if (BuiltInRegistries.BLOCK.getKey(level().getBlockState(p).getBlock()).getPath().equals(id)) n++;
                return n;
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Item ids of the item entities within r of a block, one entry per item. */
    private static List<String> itemsNear(double x, double y, double z, double r) throws Exception {
        return onServer(() -> {
            List<String> out = new ArrayList<>();
            for (ItemEntity e : level().getEntitiesOfClass(ItemEntity.class,
                    new AABB(x - r, y - r, z - r, x + 1 + r, y + 1 + r, z + 1 + r), e -> !e.isRemoved()))
                for (int i = 0; i < e.getItem().getCount(); i++) out.add(e.getItem().getItem().toString());
            return out;
        });
    }

    /** How many of an item the bot carries. */
    private static int count(String item) throws Exception {
        return onServer(() -> {
            Inventory inv = FakePlayerManager.getBot().getInventory();
            int n = 0;
            for (int i = 0; i < inv.getContainerSize(); i++)
                if (inv.getItem(i).getItem().toString().equals(item)) n += inv.getItem(i).getCount();
            return n;
        });
    }

    /** "slot: item xN" for every non-empty slot, in slot order, then the selected slot. */
    private static List<String> inventory() throws Exception {
        return onServer(() -> {
            Inventory inv = FakePlayerManager.getBot().getInventory();
            List<String> out = new ArrayList<>();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                if (!s.isEmpty()) out.add(i + ": " + s.getItem() + " x" + s.getCount());
            }
            out.add("selected " + inv.selected);
            return out;
        });
    }
}
