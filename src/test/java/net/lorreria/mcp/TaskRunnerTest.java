/*
 * Calls TaskRunner.run with a factory that makes a task from the bot, a timeout in seconds and a
 * label, and parses the JSON carried in the first text content item of its result. Each test
 * spawns a fresh bot and cancels any task afterwards, so tasks never overlap. CountingTask exposes
 * how often it was ticked, which shows whether a task keeps running after run returns: a 1-second
 * timeout answers in_progress and leaves the task ticking, while a 16-second one cancels it and
 * answers an error. Without a bot, run answers an error and starts no task.
 */
package net.lorreria.mcp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicInteger;

import net.lorreria.TestGame;
import net.lorreria.fakeplayer.BotTask;
import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** TaskRunner's answers for a finished task, a timeout that leaves it running, one that cancels it, and no bot. */
class TaskRunnerTest {

    /** Counts its ticks and finishes when told to. */
    private static final class CountingTask implements BotTask {
        /**
         * Atomic because the server thread increments it while the test thread reads it.
         */
        final AtomicInteger ticks = new AtomicInteger();
        final boolean finishAtOnce;
        CountingTask(boolean finishAtOnce) { this.finishAtOnce = finishAtOnce; }
        @Override public boolean tick(FakePlayer bot, ServerLevel level) { ticks.incrementAndGet(); return finishAtOnce; }
        @Override public String status() { return "counting"; }
        /**
         * The tick count is part of the result string, so a task that finishes on its first tick
         * reports "counted 1".
         */
        @Override public String result() { return "counted " + ticks.get(); }
    }

    @BeforeAll
    static void enterWorld() {
        Main.boot();
        Main.command("world");
        Main.command("press Player Mode"); // the consent screen pauses the game
    }

    @BeforeEach
    void spawnBot() {
        FakePlayerManager.remove();
        assertTrue(FakePlayerManager.spawn("ClaudeBot").get("ok").getAsBoolean());
    }

    @AfterEach
    void idle() {
        BotTaskManager.cancelTask();
    }

    private static JsonObject answer(JsonObject result) {
        return JsonParser.parseString(result.getAsJsonArray("content").get(0).getAsJsonObject()
                .get("text").getAsString()).getAsJsonObject();
    }

    @Test
    void finishedTaskAnswersDoneWithItsResult() {
        // The task finishes on its first tick, so run answers done. bot_pos is built with %.1f in
        // the default locale, so the expected text is formatted the same way.
        JsonObject a = answer(TaskRunner.run(bot -> new CountingTask(true), 5, "count"));
        assertTrue(a.get("ok").getAsBoolean());
        assertEquals("done", a.get("status").getAsString());
        assertEquals("counted 1", a.get("result").getAsString());
        assertEquals(String.format("%.1f %.1f %.1f", 2.5, -60.0, 0.5), a.get("bot_pos").getAsString());
    }

    @Test
    void shortTimeoutAnswersInProgressAndLeavesTheTaskRunning() throws Exception {
        CountingTask task = new CountingTask(false);
        // With a 1-second timeout run answers in_progress with ok true and leaves the task in the
        // manager.
        JsonObject a = answer(TaskRunner.run(bot -> task, 1, "count"));
        assertTrue(a.get("ok").getAsBoolean());
        assertEquals("in_progress", a.get("status").getAsString());
        assertTrue(BotTaskManager.isBusy());
        int seen = task.ticks.get();
        // More than 5 further ticks within 5 seconds show the task keeps running after run has
        // returned.
        assertTrue(TestGame.await(5, () -> task.ticks.get() > seen + 5), "the task stopped ticking");
    }

    @Test
    void longTimeoutCancelsTheTaskAndAnswersAnError() throws Exception {
        CountingTask task = new CountingTask(false);
        // With a 16-second timeout the task is cancelled, ok is false and the error names the
        // timeout and the bot's position.
        JsonObject a = answer(TaskRunner.run(bot -> task, 16, "count"));
        assertFalse(a.get("ok").getAsBoolean());
        assertTrue(a.get("error").getAsString().startsWith("Timeout after 16s — bot at "), a.toString());
        assertFalse(BotTaskManager.isBusy());
        int seen = task.ticks.get();
        // After a 10-unit wait the count must not have changed, so the cancelled task no longer
        // ticks.
        Main.command("wait 10");
        assertEquals(seen, task.ticks.get());
    }

    @Test
    void noBotAnswersAnErrorAndSetsNoTask() {
        // With the bot removed, run answers "Bot not spawned." and no task is set.
        FakePlayerManager.remove();
        JsonObject a = answer(TaskRunner.run(bot -> new CountingTask(true), 5, "count"));
        assertFalse(a.get("ok").getAsBoolean());
        assertEquals("Bot not spawned.", a.get("error").getAsString());
        assertFalse(BotTaskManager.isBusy());
    }
}
