/*
 * Drives the chat commands through the game's test launcher. Each test enters a Claude Mode world,
 * grants Alex, joins Alex and clears the client chat. It then installs a bot task whose tick
 * returns false, so the task keeps running until something cancels it. Tests type lines as Alex
 * with say, then check whether the task future completed, whether a walk reply appeared, or what
 * the permission list holds. The after-each hook cancels whatever task is left, so the next
 * setTask starts from an idle manager.
 */
package net.lorreria.events;

import java.util.concurrent.CompletableFuture;

import net.lorreria.TestGame;
import net.lorreria.fakeplayer.BotTask;
import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.mcp.PermissionManager;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The parsing edges of the chat commands (the usual commands are driven end to end in
 * InfoAndChatTest). Alex has access; a task that never ends stands in for the bot's work.
 */
class ChatCommandHandlerTest {

    private CompletableFuture<String> task;

    @BeforeEach
    void enterWorld() {
        TestGame.enterWorldWithClaudeMode();
        PermissionManager.grant("Alex");
        Main.command("join Alex");
        Main.CHAT.clear();
        task = BotTaskManager.setTask(new BotTask() {
            @Override public boolean tick(FakePlayer bot, ServerLevel level) { return false; }
            @Override public String status() { return "waiting"; }
        });
    }

    @AfterEach
    void idle() {
        BotTaskManager.cancelTask();
    }

    private static void say(String line) throws InterruptedException {
        Main.command("say Alex " + line);
        // Waiting for the echo means the command handler has seen the line before the test checks
        // any effect.
        assertTrue(TestGame.await(10, () -> Main.CHAT.contains("<Alex> " + line)), Main.CHAT.toString());
    }

    @Test
    void prefixIsCaseSensitiveButTheCommandIsNot() throws Exception {
        say("!Бот стоп");
        // The capitalised prefix is not recognised, so the future stays open.
        assertFalse(task.isDone());
        say("!бот СТОП");
        assertTrue(TestGame.await(10, () -> Main.CHAT.contains("Bot task stopped by Alex.")), Main.CHAT.toString());
        // The future completes with the string "cancelled" when the stop command ends the task.
        assertEquals("cancelled", task.getNow(null));
    }

    @Test
    void walkWithoutTwoNumbersIsIgnored() throws Exception {
        say("!бот иди десять 5");
        say("!бот иди 5");
        // A fixed wait, since a reply that never comes can't be awaited; it gives any walk reply
        // time to show before checking that none did.
        Main.command("wait 5");
        assertTrue(Main.CHAT.stream().noneMatch(l -> l.startsWith("Bot walking")), Main.CHAT.toString());
    }

    @Test
    void grantPhraseWithoutANickGoesOutAsChat() throws Exception {
        Main.command("chat выдай доступ");
        assertTrue(TestGame.await(10, () -> Main.CHAT.contains("<Dev> выдай доступ")), Main.CHAT.toString());
        // The list still holds only the Alex granted in setup, so the phrase granted nobody.
        assertEquals(java.util.List.of("Alex"), PermissionManager.getAll());
    }
}
