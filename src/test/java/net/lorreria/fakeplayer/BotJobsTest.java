/*
 * Runs each bot job through the MCP tools and checks the world, the bot's position, its inventory
 * and chat afterwards. The before-all hook enters the world, polls fake_status until the tool
 * answers, and removes any leftover bot. The before-each hook spawns a bot if none is held, stops
 * its task and empties every inventory slot, with the selected slot reset to 0. Every test
 * therefore starts from an idle bot with nothing in hand. Helpers wrap the tool call, teleport,
 * chat commands and reads of world state; those reads go through onServer so the level is touched
 * on the server thread. All tests share one world and one bot held by FakePlayerManager.
 */
package net.lorreria.fakeplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.List;

import net.lorreria.TestGame;
import net.lorreria.fakeplayer.tasks.MineTask;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The bot's jobs as a user runs them: the game booted through its launcher, a world entered with Claude Mode and
 * every job started with an MCP tools/call over HTTP. Superflat: grass at y -61, the bot stands at y -60, the local
 * player Dev at 0.5 -60 0.5. Each test works in its own area.
 */
class BotJobsTest {

    @BeforeAll
    static void enterWorld() throws Exception {
        TestGame.enterWorldWithClaudeMode();
        // fake_status is polled rather than called once because the tool endpoint may not answer
        // right after entering; any exception counts as not ready yet.
        assertTrue(TestGame.await(10, () -> {
            try { return call("fake_status", "{}").has("spawned"); } catch (Exception e) { return false; }
        }));
        // A bot left from an earlier world would still be held by the manager.
        call("fake_remove", "{}");
    }

    @BeforeEach
    void readyBot() throws Exception {
        // A test that removes or kills the bot leaves none, so one is spawned again here;
        // otherwise the same bot carries over between tests.
        if (!FakePlayerManager.isSpawned()) spawn();
        // Stopping first leaves the bot idle whatever the previous test started; the mine shaft
        // test, for one, ends with its task still busy.
        call("fake_stop", "{}");
        onServer(() -> {
            Inventory inv = bot().getInventory();
            // getContainerSize covers every slot, armour slots included (the armour test reads
            // slots 36 and 39), so the slot numbers the tests assert start from nothing.
            for (int i = 0; i < inv.getContainerSize(); i++) inv.setItem(i, ItemStack.EMPTY);
            inv.selected = 0;
            return null;
        });
    }

    @Test
    void spawnPutsTheBotBesideThePlayerOnce() throws Exception {
        // Removing the bot ends its task.
        call("fake_follow", "{}");
        // Removal is checked while a follow task is running, and the manager must be idle
        // afterwards.
        assertEquals("Bot removed.", call("fake_remove", "{}").get("message").getAsString());
        assertFalse(BotTaskManager.isBusy());
        // Dev stands at 0.5 -60 0.5, so the bot appears two blocks east. The message gives its
        // block 2 -60 0, while its exact position is that block's centre, 2.5 -60 0.5.
        assertEquals("Bot 'ClaudeBot' spawned at 2 -60 0", spawn().get("message").getAsString());
        FakePlayer bot = bot();
        assertEquals(2.5, bot.getX());
        assertEquals(-60.0, bot.getY());
        assertEquals(0.5, bot.getZ());
        // The entity query confirms the bot is really in the level, not only held by the manager.
        assertTrue(onServer(() -> level().getEntities(null, new AABB(2, -60, 0, 3, -59, 1)).contains(bot)));
        // A second spawn is refused with an error and leaves the same bot instance in place.
        assertEquals("Bot is already spawned. Call fake_remove first.", call("fake_spawn", "{}").get("error").getAsString());
        assertSame(bot, bot());
    }

    @Test
    void walkArrivesOnFlatGroundAndIsBlockedWhenWalledIn() throws Exception {
        tp(100.5, 0.5);
        // fake_walk replies only when the walk is over, so status is already done and result says
        // how it ended.
        JsonObject r = call("fake_walk", "{\"x\":110.5,\"z\":0.5}");
        assertEquals("done", r.get("status").getAsString(), r.toString());
        assertTrue(r.get("result").getAsString().startsWith("arrived"), r.toString());
        // The check accepts stopping up to about three and a half blocks short of 110.5, within a
        // block of z 0.5.
        assertTrue(bot().getX() > 107 && Math.abs(bot().getZ() - 0.5) < 1, r.toString());
        assertEquals(-60.0, bot().getY(), 1e-6);

        // A 3x3 room whose stone walls are 3 high: no way out.
        cmd("/fill 118 -60 -2 122 -58 2 stone");
        cmd("/fill 119 -60 -1 121 -58 1 air");
        tp(120.5, 0.5);
        r = call("fake_walk", "{\"x\":130.5,\"z\":0.5}");
        assertEquals("done", r.get("status").getAsString(), r.toString());
        assertTrue(r.get("result").getAsString().startsWith("blocked:"), r.toString());
        // The bot must still be in the room's air, between the walls at x 118 and 122.
        assertTrue(bot().getX() > 119 && bot().getX() < 122, r.toString());
        // The east wall still stands, so the walk did not break its way out.
        assertEquals("stone", blockAt(122, -60, 0));
    }

    @Test
    void followReachesThePlayerAndStopEndsIt() throws Exception {
        tp(20.5, 0.5);
        assertEquals("Following Dev. Use fake_stop to stop.", call("fake_follow", "{}").get("message").getAsString());
        // A distance of 3.2 allows following to stop about three blocks from Dev rather than on
        // the player's spot.
        assertTrue(TestGame.await(20, () -> flatDist(0.5, 0.5) <= 3.2), "bot at " + bot().getX());
        // Following goes on after the bot has caught up.
        Thread.sleep(500);
        // The follow task's status text is in Russian and must still show while the bot waits
        // beside Dev.
        assertEquals("Слежу за Dev", BotTaskManager.getStatus());

        assertEquals("Task cancelled. Bot is idle.", call("fake_stop", "{}").get("message").getAsString());
        assertFalse(BotTaskManager.isBusy());
        // After the stop, the bot is moved away and given a second; staying at x 12.5 shows that
        // nothing pulls it back toward Dev.
        tp(12.5, 0.5);
        Thread.sleep(1000);
        assertEquals(12.5, bot().getX(), 0.01);
    }

    @Test
    void comeWalksToWherePlayerStands() throws Exception {
        tp(10.5, 8.5);
        // The message gives Dev's position 0.5 -60 0.5 as the block 1 -60 1.
        assertEquals("Walking to Dev at (1 -60 1)", call("fake_come", "{}").get("message").getAsString());
        // The come task ends by itself, so an idle manager marks arrival.
        assertTrue(TestGame.await(20, () -> !BotTaskManager.isBusy()));
        assertTrue(flatDist(0.5, 0.5) < 3.2, "bot at " + bot().getX() + " " + bot().getZ());
        // An unknown player name gives an error rather than starting a task.
        assertEquals("Player 'Nobody' not found",
                call("fake_come", "{\"player\":\"Nobody\"}").get("error").getAsString());
    }

    @Test
    void patrolLoopsBetweenWaypoints() throws Exception {
        tp(40.5, 40.5);
        // The two waypoints are eight blocks apart on x. Reaching x > 45, then x < 44, then x > 45
        // again shows that the patrol turns back and repeats rather than stopping after one pass.
        JsonObject r = call("fake_patrol", "{\"waypoints\":[{\"x\":40,\"z\":40},{\"x\":48,\"z\":40}]}");
        assertEquals("Patrolling 2 waypoints. Use fake_stop to cancel.", r.get("message").getAsString());
        assertTrue(TestGame.await(20, () -> bot().getX() > 45), "never reached the second waypoint");
        assertTrue(TestGame.await(20, () -> bot().getX() < 44), "never came back to the first");
        assertTrue(TestGame.await(20, () -> bot().getX() > 45), "did not go round again");
        assertTrue(Math.abs(bot().getZ() - 40.5) < 1.5);
        assertTrue(BotTaskManager.isBusy());
        call("fake_stop", "{}");
        assertFalse(BotTaskManager.isBusy());
    }

    @Test
    void attackHurtsTheSummonedPig() throws Exception {
        tp(60.5, 40.5);
        cmd("/summon minecraft:pig 62.5 -60 40.5");
        // The pig is looked up by type in a box round its summon point, so the test holds the live
        // entity.
        LivingEntity pig = onServer(() -> level().getEntitiesOfClass(LivingEntity.class,
                new AABB(61, -61, 39, 64, -58, 42), e -> e.getType() == EntityType.PIG).get(0));
        // With range 1, the pig two blocks away is out of reach, so the call errors and the pig
        // keeps full health.
        assertEquals("No entities in range 1.0", call("fake_attack", "{\"range\":1}").get("error").getAsString());
        assertEquals(pig.getMaxHealth(), pig.getHealth());

        assertEquals("Attacked Pig", call("fake_attack", "{}").get("message").getAsString());
        assertTrue(pig.getHealth() < pig.getMaxHealth());
        // The pig is discarded so it doesn't linger in the shared world.
        onServer(() -> { pig.discard(); return null; });
    }

    @Test
    void placeTakesTheBlockFromTheInventory() throws Exception {
        tp(70.5, 60.5);
        onServer(() -> {
            // Stone in slot 0 and dirt in slot 12 set up a swap: placing dirt by name must bring
            // it from outside the hotbar.
            bot().getInventory().setItem(0, new ItemStack(item("stone"), 5));
            bot().getInventory().setItem(12, new ItemStack(item("dirt"), 3));
            return null;
        });
        assertEquals("Placed Dirt at 72 -60 60",
                call("fake_place", "{\"x\":72,\"y\":-60,\"z\":60,\"item\":\"dirt\"}").get("message").getAsString());
        assertEquals("dirt", blockAt(72, -60, 60));
        // The dirt swapped places with what slot 0 held.
        assertEquals(List.of("0: dirt x2", "12: stone x5"), inventory());
        // A second place at the same spot, with no item named, is refused because the block is
        // already there.
        assertEquals("Block already at 72 -60 60",
                call("fake_place", "{\"x\":72,\"y\":-60,\"z\":60}").get("error").getAsString());
    }

    @Test
    void equipPutsTheItemInTheMainHand() throws Exception {
        onServer(() -> {
            Inventory inv = bot().getInventory();
            inv.setItem(0, new ItemStack(item("stone"), 4));
            inv.setItem(2, new ItemStack(item("dirt"), 5));
            inv.setItem(20, new ItemStack(item("iron_sword"), 1));
            return null;
        });
        // "sword" matches iron_sword in slot 20 by part of its name. The sword swaps with slot 0,
        // so the stone ends up in slot 20.
        assertEquals("Equipped (moved to hotbar slot 0): Iron Sword",
                call("fake_equip", "{\"item\":\"sword\"}").get("message").getAsString());
        assertEquals(item("iron_sword"), bot().getMainHandItem().getItem());
        assertEquals(List.of("0: iron_sword x1", "2: dirt x5", "20: stone x4"), inventory());

        // Dirt already sits in hotbar slot 2, so it is selected there with no swap, and the name
        // matches despite its capital letter.
        assertEquals("Equipped (hotbar slot 2): Dirt", call("fake_equip", "{\"item\":\"Dirt\"}").get("message").getAsString());
        assertEquals(item("dirt"), bot().getMainHandItem().getItem());
        // A missing item gives an error that begins with the name asked for.
        assertTrue(call("fake_equip", "{\"item\":\"bread\"}").get("error").getAsString().startsWith("Not found: 'bread'"));
    }

    @Test
    void armorFillsEmptySlotsOrSwapsTheNamedPiece() throws Exception {
        onServer(() -> {
            Inventory inv = bot().getInventory();
            inv.setItem(3, new ItemStack(item("iron_helmet"), 1));
            inv.setItem(10, new ItemStack(item("diamond_boots"), 1));
            inv.setItem(11, new ItemStack(item("iron_boots"), 1));
            return null;
        });
        // With no item given, the empty armour slots are filled: the helmet and the diamond boots
        // go on. The iron boots in slot 11 stay put because the feet slot is then taken.
        assertEquals("Equipped 2 piece(s): Iron Helmet Diamond Boots", call("fake_armor", "{}").get("message").getAsString());
        // In this inventory numbering, slot 36 holds the worn boots and slot 39 the helmet.
        assertEquals(List.of("11: iron_boots x1", "36: diamond_boots x1", "39: iron_helmet x1"), inventory());

        // Naming iron_boots swaps them with the worn diamond boots, which go back to slot 11.
        assertEquals("Equipped 1 piece(s): Iron Boots",
                call("fake_armor", "{\"item\":\"iron_boots\"}").get("message").getAsString());
        assertEquals(List.of("11: diamond_boots x1", "36: iron_boots x1", "39: iron_helmet x1"), inventory());
    }

    @Test
    void eatPicksTheBestFoodOrTheNamedOne() throws Exception {
        onServer(() -> {
            Inventory inv = bot().getInventory();
            inv.setItem(0, new ItemStack(item("bread"), 2));
            inv.setItem(5, new ItemStack(item("cooked_beef"), 1));
            // A hunger of 10 out of 20 leaves room for both meals.
            bot().getFoodData().setFoodLevel(10);
            return null;
        });
        // With no name, cooked beef is chosen over bread; its 8 points raise the level from 10 to
        // 18.
        assertEquals("Съел Cooked Beef (+8 голод). Голод: 18/20", call("fake_eat", "{}").get("message").getAsString());
        // Bread's 5 points would make 23, but the reported level stops at 20.
        assertEquals("Съел Bread (+5 голод). Голод: 20/20",
                call("fake_eat", "{\"item\":\"bread\"}").get("message").getAsString());
        assertEquals(20, (int) onServer(() -> bot().getFoodData().getFoodLevel()));
        // One of the two breads is eaten and the beef slot is now empty.
        assertEquals(List.of("0: bread x1"), inventory());
    }

    @Test
    void dropThrowsTheCountAsked() throws Exception {
        tp(80.5, 60.5);
        onServer(() -> { bot().getInventory().setItem(0, new ItemStack(item("dirt"), 20)); return null; });
        // Dropping 5 of 20 leaves 15; with no count, the rest of the matching stack is dropped.
        assertEquals("Dropped 5x Dirt", call("fake_drop", "{\"item\":\"dirt\",\"count\":5}").get("message").getAsString());
        assertEquals(List.of("0: dirt x15"), inventory());
        assertEquals("Dropped 15x Dirt", call("fake_drop", "{\"item\":\"dirt\"}").get("message").getAsString());
        assertEquals(List.of(), inventory());
        // The two drops lie beside the bot as separate item entities of 5 and 15.
        List<Integer> counts = onServer(() -> itemsNear(80.5, 60.5, 4).stream().map(e -> e.getItem().getCount()).sorted().toList());
        assertEquals(List.of(5, 15), counts);
        // With no dirt left, the drop is an error.
        assertEquals("Nothing to drop matching: dirt", call("fake_drop", "{\"item\":\"dirt\"}").get("error").getAsString());
    }

    @Test
    void useTogglesALeverButNotStone() throws Exception {
        tp(90.5, 60.5);
        cmd("/setblock 92 -60 60 lever");
        cmd("/setblock 92 -60 62 stone");
        BlockState off = onServer(() -> level().getBlockState(new BlockPos(92, -60, 60)));
        assertEquals("Used Lever at 92 -60 60", call("fake_use", "{\"x\":92,\"y\":-60,\"z\":60}").get("message").getAsString());
        BlockState on = onServer(() -> level().getBlockState(new BlockPos(92, -60, 60)));
        // Using the lever changes its state but keeps the block a lever; using it again restores
        // the first state exactly.
        assertFalse(on.equals(off));
        assertTrue(on.is(off.getBlock()));
        call("fake_use", "{\"x\":92,\"y\":-60,\"z\":60}");
        assertEquals(off, onServer(() -> level().getBlockState(new BlockPos(92, -60, 60))));

        // Stone has no use action, so the tool reports an error instead of success.
        String err = call("fake_use", "{\"x\":92,\"y\":-60,\"z\":62}").get("error").getAsString();
        assertTrue(err.startsWith("Block Stone didn't respond to use."), err);
    }

    @Test
    void ferryCrossesThePondByBoat() throws Exception {
        // A layer of water at foot height, on top of the grass, spans x 210 to 219; the target at
        // 222.5 lies past its far side.
        cmd("/fill 210 -60 95 219 -60 105 minecraft:water");
        // No boat and no wood: the bot chops the tree beside the pond (the log search reads every fourth column), picks its logs up and crafts a boat.
        cmd("/fill 205 -60 98 205 -58 98 oak_log");
        tp(203.5, 100.5);
        // Chat is read only from this index on, so lines from earlier tests can't satisfy the
        // check.
        int chat = Main.CHAT.size();
        assertTrue(call("fake_ferry", "{\"x\":222.5,\"z\":100.5}").get("ok").getAsBoolean());
        // The bot's last word reaches the client's chat a tick after the task ends.
        assertTrue(TestGame.await(40, () -> Main.CHAT.subList(chat, Main.CHAT.size()).contains("<ClaudeBot> ✓ Приплыли! Выхожу из лодки...")),
                BotTaskManager.getStatus() + " " + Main.CHAT.subList(chat, Main.CHAT.size()));
        // Being past x 217 and out of the boat shows that the crossing finished.
        assertTrue(bot().getX() > 217 && !bot().isPassenger(), "bot at " + bot().getX());
        // Three logs made twelve planks, five went into the boat, and the boat is gone once the bot is out.
        assertEquals("air", blockAt(205, -58, 98));
        assertEquals(List.of("0: oak_planks x7"), inventory());
        assertTrue(onServer(() -> level().getEntitiesOfClass(Boat.class, new AABB(190, -70, 80, 240, -40, 120), e -> !e.isRemoved()).isEmpty()));

        // With a boat in hand, the pond gone: a lake level with the land, and a pit of lava nearer the start of the search.
        cmd("/fill 210 -60 95 219 -60 105 air");
        // This lake replaces the grass at y -61, so its surface is level with the ground around
        // it.
        cmd("/fill 250 -61 95 259 -61 105 minecraft:water");
        cmd("/setblock 234 -61 100 minecraft:lava");
        tp(243.5, 100.5);
        // A boat in slot 1 means the bot has no need to gather wood or craft one.
        onServer(() -> { bot().getInventory().setItem(1, new ItemStack(item("oak_boat"), 1)); return null; });
        int chat2 = Main.CHAT.size();
        assertTrue(call("fake_ferry", "{\"x\":255.5,\"z\":100.5}").get("ok").getAsBoolean());
        assertTrue(TestGame.await(40, () -> Main.CHAT.subList(chat2, Main.CHAT.size()).contains("<ClaudeBot> ✓ Приплыли! Выхожу из лодки...")),
                BotTaskManager.getStatus() + " " + Main.CHAT.subList(chat2, Main.CHAT.size()));
        assertTrue(bot().getX() > 250 && !bot().isPassenger(), "bot at " + bot().getX());
    }

    @Test
    void mineDigsATunnelIntoTheHill() throws Exception {
        // The hill is stone from x 300 to 310, y -60 to -57 and z -3 to 3: four blocks high.
        cmd("/fill 300 -60 -3 310 -57 3 stone");
        tp(299.5, 0.5);
        onServer(() -> { bot().getInventory().setItem(0, new ItemStack(item("iron_pickaxe"), 1)); return null; });
        // Length 4 east from x 299.5 means a tunnel over x 300 to 303.
        JsonObject r = call("fake_mine", "{\"direction\":\"east\",\"length\":4}");
        assertEquals("mined 4 block tunnel east", r.get("result").getAsString(), r.toString());
        // Each tunnel step is cleared two high, at feet and head, with the stone above left in
        // place.
        for (int x = 300; x <= 303; x++) {
            assertEquals("air", blockAt(x, -60, 0));
            assertEquals("air", blockAt(x, -59, 0));
            assertEquals("stone", blockAt(x, -58, 0));
        }
        // The block after the fourth is untouched, so the length is exact.
        assertEquals("stone", blockAt(304, -60, 0));
        // The bot ends in the tunnel's last block, within 0.8 of 303.5.
        assertEquals(303.5, bot().getX(), 0.8);

        // A shaft digs through grass and dirt and stops at bedrock, which is never broken.
        tp(320.5, 0.5);
        // The shaft task is set directly on the server, without a tool call, with length 5.
        onServer(() -> BotTaskManager.setTask(new MineTask(MineTask.Dir.DOWN, 5)));
        // Dropping below y -62.5 means the bot dug past the grass at -61 into the layers beneath.
        assertTrue(TestGame.await(20, () -> bot().getY() < -62.5), "bot at y " + bot().getY());
        Thread.sleep(1000);
        assertEquals("bedrock", blockAt(320, -64, 0));
        // After a further second, bedrock at -64 is intact and the task is still busy, so the
        // shaft never finished its five blocks.
        assertTrue(BotTaskManager.isBusy());
    }

    @Test
    void collectPicksUpTheMatchingDrops() throws Exception {
        tp(350.5, 0.5);
        ItemEntity stone = onServer(() -> {
            // Two dirt drops of 3 and 2 lie within radius 10 on opposite sides of the bot, with
            // one stone drop between them.
            level().addFreshEntity(new ItemEntity(level(), 354.5, -60, 2.5, new ItemStack(item("dirt"), 3)));
            level().addFreshEntity(new ItemEntity(level(), 346.5, -60, -2.5, new ItemStack(item("dirt"), 2)));
            ItemEntity e = new ItemEntity(level(), 352.5, -60, -3.5, new ItemStack(item("stone"), 1));
            level().addFreshEntity(e);
            return e;
        });
        JsonObject r = call("fake_collect", "{\"filter\":\"dirt\",\"radius\":10}");
        // Two item entities match the filter, so two are counted, and their 3 and 2 dirt merge
        // into one stack of 5.
        assertEquals("collected 2 items", r.get("result").getAsString(), r.toString());
        assertEquals(List.of("0: dirt x5"), inventory());
        // The stone drop doesn't match dirt, so it is left lying.
        assertFalse(stone.isRemoved());
        onServer(() -> { stone.discard(); return null; });
    }

    @Test
    void botScanReportsSurroundings() throws Exception {
        tp(400.5, 0.5);
        // East gets stone at the feet, north a two-high stone column, and west loses the grass
        // under the feet, which opens that side downward.
        cmd("/setblock 401 -60 0 stone");
        cmd("/fill 400 -60 -1 400 -59 -1 stone");
        cmd("/setblock 399 -61 0 air");
        cmd("/summon minecraft:pig 404.5 -60 0.5");
        onServer(() -> {
            level().addFreshEntity(new ItemEntity(level(), 400.5, -60, 3.5, new ItemStack(item("stick"), 2)));
            bot().getInventory().setItem(4, new ItemStack(item("apple"), 3));
            return null;
        });
        JsonObject scan = call("bot_scan", "{}");
        JsonObject b = scan.getAsJsonObject("bot");
        // The bot's exact position is reported, not rounded to a block.
        assertEquals(400.5, b.get("x").getAsDouble());
        assertEquals(-60.0, b.get("y").getAsDouble());
        assertTrue(b.get("onGround").getAsBoolean());
        assertEquals("idle", b.get("task").getAsString());
        // Only non-empty slots are listed, each with its slot number.
        assertEquals("[{\"slot\":4,\"item\":\"apple\",\"count\":3}]", scan.get("inventory").toString());

        JsonObject d = scan.getAsJsonObject("directions");
        // East: stone at foot height with air above counts as a step up, but not as passable.
        assertEquals("{\"foot\":\"stone\",\"head\":\"air\",\"ground\":\"grass_block\",\"passable\":false,\"step_up\":true,\"drop\":false}",
                d.get("east").toString());
        // North: stone at both feet and head blocks the way and gives no step up.
        assertEquals("{\"foot\":\"stone\",\"head\":\"stone\",\"ground\":\"grass_block\",\"passable\":false,\"step_up\":false,\"drop\":false}",
                d.get("north").toString());
        // West: with no ground block under the air, that side is passable and flagged as a drop.
        assertEquals("{\"foot\":\"air\",\"head\":\"air\",\"ground\":\"air\",\"passable\":true,\"step_up\":false,\"drop\":true}",
                d.get("west").toString());
        assertTrue(d.getAsJsonObject("south").get("passable").getAsBoolean());
        assertFalse(d.getAsJsonObject("south").get("drop").getAsBoolean());

        JsonObject stick = scan.getAsJsonArray("nearby_items").get(0).getAsJsonObject();
        assertEquals("stick", stick.get("item").getAsString());
        assertEquals(2, stick.get("count").getAsInt());
        JsonArray mobs = scan.getAsJsonArray("nearby_entities");
        assertEquals(1, mobs.size(), mobs.toString());
        // The pig is the only entity listed; neither the bot nor the stick's item entity shows
        // here.
        assertEquals("entity.minecraft.pig", mobs.get(0).getAsJsonObject().get("type").getAsString());
        // dist is 404.5 minus 400.5, which is 4.0 along x alone.
        assertEquals(4.0, mobs.get(0).getAsJsonObject().get("dist").getAsDouble());
    }

    @Test
    void scanTerrainFindsFlatZonesDropsAndWater() throws Exception {
        tp(500.5, 0.5);
        cmd("/fill 504 -60 0 504 -57 0 stone");
        cmd("/setblock 496 -60 -4 minecraft:water");
        // Radius 8 with step 2 gives the offsets -8 to 8, nine per axis, so 9 × 9 = 81 cells.
        JsonObject r = call("scan_terrain", "{\"radius\":8,\"step\":2}");
        assertEquals(81, r.getAsJsonObject("summary").get("total_cells").getAsInt());
        JsonObject tower = null, pond = null, here = null;
        for (JsonElement e : r.getAsJsonArray("grid")) {
            JsonObject c = e.getAsJsonObject();
            int dx = c.get("dx").getAsInt(), dz = c.get("dz").getAsInt();
            // The column at x 504 is offset 4 0 from the bot, the water at 496 -4 is offset -4 -4,
            // and 0 0 is the bot's own cell.
            if (dx == 4 && dz == 0) tower = c;
            if (dx == -4 && dz == -4) pond = c;
            if (dx == 0 && dz == 0) here = c;
        }
        // The tower cell gives its top block at -57 with a drop flag, the pond cell gives water at
        // -60 with a water flag, and an untouched cell gives grass at -61 with only the clear
        // flag.
        assertEquals("{\"dx\":4,\"dz\":0,\"y\":-57,\"block\":\"stone\",\"clear\":true,\"drop\":true}", String.valueOf(tower));
        assertEquals("{\"dx\":-4,\"dz\":-4,\"y\":-60,\"block\":\"water\",\"clear\":true,\"water\":true}", String.valueOf(pond));
        assertEquals("{\"dx\":0,\"dz\":0,\"y\":-61,\"block\":\"grass_block\",\"clear\":true}", String.valueOf(here));

        JsonArray zones = r.getAsJsonArray("flat_zones");
        assertEquals(5, zones.size(), zones.toString());
        // The nearest of all the flat zones, not of the first five found from the corner.
        assertEquals("x=498..503 z=-2..3 y=-61 (dist 0)", r.getAsJsonObject("summary").get("best_zone").getAsString());
        // No zone may sit at another height or cover the tower or the water cell.
        for (JsonElement e : zones) {
            JsonObject z = e.getAsJsonObject();
            assertEquals(-61, z.get("y").getAsInt());
            for (int[] p : new int[][]{{504, 0}, {496, -4}}) {
                boolean covers = z.get("x1").getAsInt() <= p[0] && p[0] <= z.get("x2").getAsInt()
                        && z.get("z1").getAsInt() <= p[1] && p[1] <= z.get("z2").getAsInt();
                assertFalse(covers, "zone " + z + " covers " + p[0] + " " + p[1]);
            }
        }
    }

    @Test
    void deathEndsTheTaskAndTheManagerForgetsTheBot() throws Exception {
        tp(30.5, 20.5);
        call("fake_follow", "{}");
        assertTrue(BotTaskManager.isBusy());
        FakePlayer bot = bot();
        int chat = Main.CHAT.size();
        // 100 damage kills the bot while it follows; the task must end and the bot be removed
        // within this same server call.
        onServer(() -> bot.hurt(new DamageSource((Entity) null), 100f));
        assertFalse(BotTaskManager.isBusy());
        assertTrue(bot.isRemoved());
        assertFalse(call("fake_status", "{}").get("spawned").getAsBoolean());
        // The farewell line reaches chat later, so it is awaited.
        assertTrue(TestGame.await(5, () -> Main.CHAT.subList(chat, Main.CHAT.size())
                .contains("<ClaudeBot> Я умер... заспавни меня снова через fake_spawn.")));

        // Another entity's death leaves the bot alone; the bot's own death event makes the manager forget it.
        spawn();
        FakePlayer second = bot();
        // A pig's death event, posted directly for a pig that was never added to the world, must
        // leave the held bot alone.
        onServer(() -> NeoForge.EVENT_BUS.post(new LivingDeathEvent(EntityType.PIG.create(level()), new DamageSource((Entity) null))));
        assertSame(second, FakePlayerManager.getBot());
        // Posting the bot's death event without actually killing it is enough for the manager to
        // drop it.
        onServer(() -> NeoForge.EVENT_BUS.post(new LivingDeathEvent(second, new DamageSource((Entity) null))));
        assertNull(FakePlayerManager.getBot());
        assertFalse(call("fake_status", "{}").get("spawned").getAsBoolean());
        // The event left the bot entity in the world, so it is discarded here by hand.
        onServer(() -> { second.discard(); return null; });
    }

    @Test
    void idleBotFallsToTheGround() throws Exception {
        call("fake_tp", "{\"x\":600.5,\"y\":-50,\"z\":0.5}");
        // Right after the teleport the bot is still high up, so the given y was used.
        assertTrue(bot().getY() > -53, "y " + bot().getY());
        // The idle bot then falls to y -60 and stands on the grass, so gravity acts on it even
        // with no task.
        assertTrue(TestGame.await(10, () -> Math.abs(bot().getY() + 60) < 1e-6 && bot().onGround()), "y " + bot().getY());
    }

    // ── helpers ────────────────────────────────────────────────────────────

    private static JsonObject call(String tool, String args) throws Exception {
        // Unwraps TestGame.tool's reply as a JSON object, from which the tests read ok, message,
        // error, result or status.
        return TestGame.tool(tool, args).getAsJsonObject();
    }

    private static JsonObject spawn() throws Exception {
        // The saved inventory is shared by every world in the game directory.
        Files.deleteIfExists(FMLPaths.GAMEDIR.get().resolve("claudebot-inventory.nbt"));
        JsonObject r = call("fake_spawn", "{}");
        assertTrue(r.get("ok").getAsBoolean(), r.toString());
        return r;
    }

    private static void tp(double x, double z) throws Exception {
        // Only x and z are sent; the walk and other tests then expect the bot at y -60.
        JsonObject r = call("fake_tp", "{\"x\":" + x + ",\"z\":" + z + "}");
        assertTrue(r.get("ok").getAsBoolean(), r.toString());
    }

    private static void cmd(String command) {
        // The line is sent as chat from Dev, so a leading slash makes it a server command.
        Main.command("chat " + command);
    }

    private static FakePlayer bot() { return FakePlayerManager.getBot(); }

    /**
     * The level is taken from the bot, so it needs a spawned bot.
     */
    private static ServerLevel level() { return (ServerLevel) bot().level(); }

    private static <T> T onServer(java.util.function.Supplier<T> task) throws Exception { return TestGame.onServer(task); }

    /**
     * Every id is looked up in the minecraft namespace.
     */
    private static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:" + id)); }

    /**
     * Horizontal distance only; the bot's y is ignored.
     */
    private static double flatDist(double x, double z) {
        double dx = bot().getX() - x, dz = bot().getZ() - z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static String blockAt(int x, int y, int z) throws Exception {
        // Returns the block's registry path, such as stone or air, without the namespace.
        return onServer(() -> BuiltInRegistries.BLOCK.getKey(level().getBlockState(new BlockPos(x, y, z)).getBlock()).getPath());
    }

    private static List<ItemEntity> itemsNear(double x, double z, double r) {
        // The y range -64 to -50 covers the superflat surface where the drops lie.
        return level().getEntitiesOfClass(ItemEntity.class, new AABB(x - r, -64, z - r, x + r, -50, z + r), e -> !e.isRemoved());
    }

    /** "slot: item xN" for every non-empty slot of the bot, in slot order. */
    private static List<String> inventory() throws Exception {
        return onServer(() -> {
            Inventory inv = bot().getInventory();
            List<String> out = new java.util.ArrayList<>();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                // The item prints as its bare id, giving entries such as "0: dirt x2".
                if (!s.isEmpty()) out.add(i + ": " + s.getItem() + " x" + s.getCount());
            }
            return out;
        });
    }
}
