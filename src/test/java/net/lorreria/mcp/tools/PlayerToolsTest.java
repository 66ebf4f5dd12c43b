/*
 * Drives the player-acting MCP tools end to end in a freshly entered world. Each test calls a tool
 * through TestGame, lets the game run on with Main.command("wait N"), and then reads the result on
 * the client thread through onGame. The text, inventory and slotOf helpers unwrap the common reply
 * shapes: a plain string, or the get_inventory object and one item entry in it. The only state
 * shared between tests is the mc field, which is set again before each test.
 */
package net.lorreria.mcp.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.lorreria.TestGame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The tools that act as the local player, called over HTTP in a new superflat world entered with
 * Claude Mode (Dev stands at 0.5 -60 0.5, facing south).
 */
class PlayerToolsTest {

    private Minecraft mc;

    @BeforeEach
    void enterWorld() {
        mc = TestGame.enterWorldWithClaudeMode();
        // Clearing the captured chat keeps messages from an earlier test from satisfying the
        // CHAT.contains check in the send_chat test.
        Main.CHAT.clear();
    }

    /**
     * Player and level fields are read on the client thread. The 5-second get throws if the task
     * has not finished by then, and that fails the test instead of hanging it.
     */
    private <T> T onGame(Supplier<T> task) throws Exception {
        return mc.submit(task).get(5, TimeUnit.SECONDS);
    }

    private static String text(String tool, String args) throws Exception {
        return TestGame.tool(tool, args).getAsString();
    }

    private static JsonObject inventory() throws Exception {
        return TestGame.tool("get_inventory", "{}").getAsJsonObject();
    }

    /**
     * Returns the first entry whose item id matches. Throwing AssertionError fails the test with
     * the whole inventory in the message.
     */
    private static JsonObject slotOf(JsonObject inventory, String item) {
        for (JsonElement e : inventory.getAsJsonArray("items"))
            if (e.getAsJsonObject().get("item").getAsString().equals(item)) return e.getAsJsonObject();
        throw new AssertionError("no " + item + " in " + inventory);
    }

    @Test
    void moveForwardWalksAboutTwoSecondsWorthAndLookTurns() throws Exception {
        double z0 = onGame(() -> mc.player.getZ());
        // The move lasts 40 ticks, about two seconds at 20 ticks a second, so at roughly 4.3
        // blocks a second Dev should cover about 8.6 blocks. The assertion below allows 6 to 11.
        assertTrue(text("move", "{\"direction\":\"forward\",\"ticks\":40}").startsWith("Moving forward"));
        Main.command("wait 50");
        // Walking is about 4.3 blocks a second; facing south (yaw 0) means +z.
        double walked = onGame(() -> mc.player.getZ()) - z0;
        assertTrue(walked > 6 && walked < 11, "walked " + walked);

        // Sneaking slows Claude's walk as it slows the keys'.
        double z1 = onGame(() -> mc.player.getZ());
        // Sneak is queued before forward so that both run over the same ticks.
        text("move", "{\"direction\":\"sneak\",\"ticks\":40}");
        text("move", "{\"direction\":\"forward\",\"ticks\":40}");
        Main.command("wait 50");
        double crept = onGame(() -> mc.player.getZ()) - z1;
        // The 1 to 4 window sits well below the unsneaked 6 to 11.
        assertTrue(crept > 1 && crept < 4, "crept " + crept);

        // The requested pitch of 120 comes back as 90, so the tool limits pitch, while yaw 90
        // passes unchanged.
        assertEquals("Looking yaw=90.0 pitch=90.0", text("look", "{\"yaw\":90,\"pitch\":120}"));
        // The reply arrives before the player has turned, so the test lets a couple of ticks pass
        // before it reads the rotation.
        Main.command("wait 2");
        assertEquals("90.0 90.0", onGame(() -> mc.player.getYRot() + " " + mc.player.getXRot()));
    }

    @Test
    void selectSlotShowsInInventoryAndRejectsSlotsOutsideTheHotbar() throws Exception {
        Main.command("chat /give Dev minecraft:bread 5");
        // The given bread lands in slot 0 (checked below), so selecting slot 3 reports it as
        // empty.
        assertEquals("Selected slot 3: empty", text("select_slot", "{\"slot\":3}"));

        JsonObject inv = inventory();
        assertEquals(3, inv.get("selectedSlot").getAsInt());
        JsonObject bread = slotOf(inv, "minecraft:bread");
        assertEquals(0, bread.get("slot").getAsInt());
        assertEquals(5, bread.get("count").getAsInt());
        assertEquals("Bread", bread.get("name").getAsString());

        // 9 and -1 lie just outside each end of 0-8. A raw JSON-RPC call is used so the isError
        // flag and the content text can both be checked.
        for (int slot : new int[]{9, -1}) {
            JsonObject reply = TestGame.rpc("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"tools/call\","
                    + "\"params\":{\"name\":\"select_slot\",\"arguments\":{\"slot\":" + slot + "}}}");
            JsonObject result = reply.getAsJsonObject("result");
            assertTrue(result.get("isError").getAsBoolean(), reply.toString());
            assertEquals("Error: slot must be 0-8.",
                    result.getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString());
        }
        // Both rejected calls leave the earlier selection of slot 3 in place.
        assertEquals(3, inventory().get("selectedSlot").getAsInt());
    }

    @Test
    void useItemEatsTheBreadInHand() throws Exception {
        Main.command("chat /give Dev minecraft:bread 5");
        // A fresh player is at full hunger, so eating returns FAIL.
        assertEquals("Used Bread: FAIL", text("use_item", "{}"), "a full player cannot eat");

        // Hunger is lowered on the server player, because that is where food data changes. The
        // null return only satisfies the task's return type.
        TestGame.onServer(() -> {
            mc.getSingleplayerServer().getPlayerList().getPlayerByName("Dev").getFoodData().setFoodLevel(10);
            return null;
        });
        assertEquals("Used Bread: CONSUME", text("use_item", "{}"));
        Main.command("wait 5");
        // Bread restores 5 hunger, so the level goes from 10 to 15.
        assertEquals(15, TestGame.tool("get_player_info", "{}").getAsJsonObject().get("hunger").getAsInt());
        // One bread is eaten, so the count drops from 5 to 4.
        assertEquals(4, slotOf(inventory(), "minecraft:bread").get("count").getAsInt());

        assertEquals("Selected slot 1: empty", text("select_slot", "{\"slot\":1}"));
        assertEquals("Nothing in the main hand.", text("use_item", "{}"));
    }

    @Test
    void attackHurtsAPigWithinReach() throws Exception {
        // Dev is alone in the new world and never its own target.
        assertEquals("Nothing to attack within reach (3.0 blocks).", text("attack", "{}"));

        // The pig is summoned 2 blocks along x from Dev, inside the 3.0-block reach.
        Main.command("chat /summon minecraft:pig ~2 ~ ~");
        String attacked = text("attack", "{}");
        assertTrue(attacked.startsWith("Attacked Pig at "), attacked);
        Main.command("wait 5");
        // Counts the living entities within 5 blocks of Dev, other than Dev. Exactly one is
        // expected, the pig.
        List<LivingEntity> pigs = onGame(() -> mc.level.getEntitiesOfClass(LivingEntity.class,
                mc.player.getBoundingBox().inflate(5), e -> e != mc.player));
        assertEquals(1, pigs.size());
        assertTrue(pigs.get(0).getHealth() < pigs.get(0).getMaxHealth(), "pig health " + pigs.get(0).getHealth());
    }

    @Test
    void sendChatSaysItOrRunsTheCommand() throws Exception {
        assertEquals("Sent chat: hi", text("send_chat", "{\"message\":\"hi\"}"));
        // A message starting with "/" is run as a command instead of being sent as chat.
        assertEquals("Sent command: /time set night", text("send_chat", "{\"message\":\"/time set night\"}"));
        assertTrue(TestGame.await(5, () -> Main.CHAT.contains("<Dev> hi")), Main.CHAT.toString());
        // Night starts at 13000, and the clock runs on from there.
        assertTrue(TestGame.await(5, () -> mc.level.getDayTime() / 1000 == 13), "time " + mc.level.getDayTime());
        // A message of whitespace only counts as empty.
        assertEquals("Error: message is empty.", text("send_chat", "{\"message\":\"  \"}"));
    }

    @Test
    void modsListHasMinecraftWithItsLogsLeavesAndOres() throws Exception {
        JsonObject mods = TestGame.tool("get_mods_list", "{}").getAsJsonObject();
        assertTrue(mods.getAsJsonArray("mods").contains(new JsonPrimitive("minecraft")), mods.toString());
        JsonObject minecraft = mods.getAsJsonObject("blocks").getAsJsonObject("minecraft");
        // Each pair is a category key and a vanilla block id expected in that category.
        for (String[] c : new String[][]{{"logs", "minecraft:oak_log"}, {"leaves", "minecraft:oak_leaves"},
                {"ores", "minecraft:iron_ore"}}) {
            JsonArray ids = minecraft.getAsJsonArray(c[0]);
            assertTrue(ids.contains(new JsonPrimitive(c[1])), c[0] + ": " + ids);
        }
    }
}
