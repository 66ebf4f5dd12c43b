/*
 * These tests drive the game through Main.command and call the mod's tools over HTTP through
 * TestGame. They check both the JSON each info tool returns and the chat lines collected in
 * Main.CHAT. Every test starts from enterWorld, which requires the mod's MCP server to be running
 * and clears the captured chat. The SSE test opens /sse itself and posts to the endpoint it
 * announces. The access tests type phrases into chat and check the reply lines, what
 * get_permissions lists, and how a spawned bot reacts.
 */
package net.lorreria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Iterator;
import java.util.stream.Stream;

import net.lorreria.mcp.McpAccessManager;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The info tools, the SSE transport and the chat commands, each in a new superflat world entered
 * with Claude Mode (grass at y -61; Dev stands at 0.5 -60 0.5).
 */
class InfoAndChatTest {

    /**
     * A single client is shared by every test here. The SSE stream and the plain posts both go
     * through it.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeEach
    void enterWorld() {
        TestGame.enterWorldWithClaudeMode();
        // Otherwise port 25566 is held by another game, and the calls would reach that one.
        assertTrue(LorreRiaMod.getMcpServer().isRunning(), "the MCP server did not start");
        // Chat is cleared after entering the world, so lines from world entry or from earlier
        // tests cannot satisfy awaitChat.
        Main.CHAT.clear();
    }

    /**
     * This helper expects the tool's text to be a JSON object. A plain-text reply would make
     * getAsJsonObject throw.
     */
    private static JsonObject tool(String name, String args) throws Exception {
        return TestGame.tool(name, args).getAsJsonObject();
    }

    private static void awaitChat(String line) throws InterruptedException {
        // The check polls for up to ten seconds and needs an exact, whole-line match.
        assertTrue(TestGame.await(10, () -> Main.CHAT.contains(line)), "no chat line '" + line + "' in " + Main.CHAT);
    }

    @Test
    void findBlockLocatesOreAndTreesAndRejectsUnknownIds() throws Exception {
        // The ore sits below the grass at y -61, and a superflat world has no other ores, so
        // exactly one match is expected within radius 16.
        Main.command("chat /setblock 4 -62 6 diamond_ore");
        JsonObject ore = tool("find_block", "{\"block\":\"ore\",\"radius\":16}");
        assertEquals(1, ore.get("found").getAsInt(), ore.toString());
        JsonObject p = ore.getAsJsonArray("positions").get(0).getAsJsonObject();
        assertEquals("4 -62 6 6", p.get("x") + " " + p.get("y") + " " + p.get("z") + " " + p.get("distance"));
        assertTrue(p.get("block").getAsString().contains("diamond_ore"));

        // A trunk under leaves is a tree; a bare log column is not.
        Main.command("chat /fill 10 -60 0 10 -56 0 oak_log");
        Main.command("chat /fill 8 -55 -2 12 -54 2 oak_leaves");
        Main.command("chat /fill -10 -60 0 -10 -58 0 oak_log");
        JsonObject tree = tool("find_block", "{\"block\":\"tree\",\"radius\":16}");
        assertEquals(1, tree.get("found").getAsInt(), tree.toString());
        p = tree.getAsJsonArray("positions").get(0).getAsJsonObject();
        assertEquals("10 0", p.get("x") + " " + p.get("z"));

        // No radius is given, so the tool's default applies. The unknown id is reported as a reply
        // with ok false and an error text, not as a failed call.
        JsonObject unknown = tool("find_block", "{\"block\":\"no_such_block\"}");
        assertFalse(unknown.get("ok").getAsBoolean());
        assertEquals("Unknown block: 'no_such_block'", unknown.get("error").getAsString());
    }

    @Test
    void playerInfoDescribesDev() throws Exception {
        JsonObject info = tool("get_player_info", "{}");
        assertEquals("Dev", info.get("name").getAsString());
        JsonObject pos = info.getAsJsonObject("position");
        // The coordinates print through JsonElement.toString, so y shows as -60.0. The expected x
        // and z of 0.5 put the player in the centre of block 0,0.
        assertEquals("0.5 -60.0 0.5", pos.get("x") + " " + pos.get("y") + " " + pos.get("z"));
        assertEquals(20, info.get("health").getAsInt());
        assertEquals(20, info.get("hunger").getAsInt());
        assertEquals("minecraft:overworld", info.get("dimension").getAsString());
    }

    @Test
    void worldInfoFollowsTimeAndWeatherCommands() throws Exception {
        // 37000 is 13000 into the second day: night.
        Main.command("chat /time set 37000");
        Main.command("chat /weather thunder");
        JsonObject info = tool("get_world_info", "{}");
        long dayTime = info.get("dayTime").getAsLong();
        // The check expects dayTime to be reported within the day, so 37000 must read as 13000
        // plus the ticks that pass before the call. At 20 ticks per second, the 200-tick window
        // allows ten seconds.
        assertTrue(dayTime >= 13000 && dayTime < 13200, info.toString());
        assertEquals("night", info.get("timeOfDay").getAsString());
        assertTrue(info.get("isRaining").getAsBoolean());
        assertTrue(info.get("isThundering").getAsBoolean());
    }

    @Test
    void sseStreamAnnouncesEndpointAndCarriesReplies() throws Exception {
        // This is the same host and port as TestGame.MCP, but it uses the SSE transport instead of
        // /mcp.
        URI base = URI.create("http://127.0.0.1:25566");
        // ofLines returns while the stream stays open, so events can be read one by one between
        // posts.
        HttpResponse<Stream<String>> sse = HTTP.send(HttpRequest.newBuilder(base.resolve("/sse")).GET().build(),
                HttpResponse.BodyHandlers.ofLines());
        try {
            assertEquals(200, sse.statusCode());
            assertTrue(sse.headers().firstValue("Content-Type").orElse("").startsWith("text/event-stream"));
            Iterator<String> lines = sse.body().iterator();
            // The first event must name the endpoint, and its data is the relative path, with a
            // session id, that this stream's messages are posted to.
            String[] endpoint = nextEvent(lines);
            assertEquals("endpoint", endpoint[0]);
            assertTrue(endpoint[1].startsWith("/message?sessionId="), endpoint[1]);

            // Posting to the session URL answers 202 with no reply in the body. The JSON-RPC reply
            // arrives as the next event on the SSE stream instead.
            HttpResponse<String> posted = post(base.resolve(endpoint[1]),
                    "{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"tools/call\",\"params\":{\"name\":\"get_player_info\",\"arguments\":{}}}");
            assertEquals(202, posted.statusCode());
            String[] reply = nextEvent(lines);
            assertEquals("message", reply[0]);
            JsonObject msg = JsonParser.parseString(reply[1]).getAsJsonObject();
            // The id 7 from the request ties this streamed message to the call above.
            assertEquals(7, msg.get("id").getAsInt());
            String text = msg.getAsJsonObject("result").getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString();
            assertEquals("Dev", JsonParser.parseString(text).getAsJsonObject().get("name").getAsString());

            // A session id the server never issued is refused with 404.
            assertEquals(404, post(base.resolve("/message?sessionId=unknown"), "{\"jsonrpc\":\"2.0\",\"id\":8,\"method\":\"ping\"}").statusCode());
        } finally {
            // Closing the line stream releases the HTTP connection even when an assertion above
            // has failed.
            sse.body().close();
        }
    }

    /** Reads the next SSE event as {name, data}, skipping comments. */
    private static String[] nextEvent(Iterator<String> lines) {
        // lines.next() would block forever on a silent stream, so the read runs preemptively and
        // is abandoned after ten seconds.
        return assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            String event = null;
            while (true) {
                String line = lines.next();
                // An "event: " line sets the name, and the next "data: " line completes the event.
                // Blank lines and comment lines starting with ':' match neither prefix and are
                // skipped.
                if (line.startsWith("event: ")) event = line.substring(7);
                else if (line.startsWith("data: ")) return new String[] {event, line.substring(6)};
            }
        });
    }

    private static HttpResponse<String> post(URI uri, String body) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(uri).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void ownerGrantsAndRevokesAccessByChatWithoutSendingIt() throws Exception {
        // With Claude Mode on, the phrase is handled by the mod. The confirmation line appears,
        // and the check at the end of the test shows no "<Dev>" line was ever sent.
        Main.command("chat выдай доступ Alex");
        awaitChat("Bot access granted to Alex.");
        JsonObject perms = tool("get_permissions", "{}");
        assertEquals("[\"Alex\"]", perms.getAsJsonArray("allowed_players").toString());
        assertEquals(1, perms.get("count").getAsInt());

        Main.command("chat забери доступ Alex");
        awaitChat("Bot access revoked from Alex.");
        assertEquals(new JsonArray(), tool("get_permissions", "{}").getAsJsonArray("allowed_players"));
        assertTrue(Main.CHAT.stream().noneMatch(l -> l.startsWith("<Dev>")), Main.CHAT.toString());
    }

    @Test
    void grantPhraseIsPlainChatWithoutClaudeMode() throws Exception {
        // Re-entering the world and choosing Player Mode leaves MCP access off, so the same phrase
        // goes out as ordinary chat from Dev.
        Main.command("world");
        Main.command("press Player Mode");
        Main.CHAT.clear();
        Main.command("chat выдай доступ Alex");
        awaitChat("<Dev> выдай доступ Alex");
        assertFalse(Main.CHAT.contains("Bot access granted to Alex."));
    }

    @Test
    void grantedPlayerDrivesTheBotByChatOthersAreIgnored() throws Exception {
        // Any bot or task left from an earlier test is cleared first. Only the spawn result is
        // checked.
        tool("fake_remove", "{}");
        tool("fake_stop", "{}");
        assertTrue(tool("fake_spawn", "{}").get("ok").getAsBoolean());
        Main.command("chat выдай доступ Alex");
        Main.command("join Alex");
        Main.command("join Bob");

        // Only lines from granted players drive the bot. The expected status places the freshly
        // spawned bot two blocks east of Dev, at x 2.5.
        Main.command("say Alex !бот статус");
        // bot_pos is a String.format pattern, so the numbers follow the default locale.
        awaitChat(String.format("Bot status for Alex: at %.1f %.1f %.1f, task: idle", 2.5, -60.0, 0.5));

        Main.command("say Alex !бот иди 40 0");
        awaitChat("Bot walking to 40 0 (asked by Alex).");
        // The bot starts at x 2.5, so passing x 6 within ten seconds shows it walked east toward x
        // 40.
        assertTrue(TestGame.await(10, () -> botX() > 6), "the bot did not walk east: " + botX());
        // z staying within 2 of zero shows the walk toward 40 0 went straight along the x axis.
        assertTrue(Math.abs(tool("fake_status", "{}").get("z").getAsDouble()) < 2);

        // Bob has no access: his line reaches the chat but stops nothing.
        Main.command("say Bob !бот стоп");
        // Bob's line appears as ordinary chat, which confirms it reached the server before
        // movement is checked.
        awaitChat("<Bob> !бот стоп");
        assertTrue(botMoving(), "Bob stopped the bot");

        Main.command("say Alex !бот стоп");
        awaitChat("Bot task stopped by Alex.");
        // The pause gives the stop time to take effect before botMoving samples the position
        // twice.
        Main.command("wait 10");
        assertFalse(botMoving(), "the bot still walks after stop");
        Main.command("say Bob !бот статус");
        awaitChat("<Bob> !бот статус");
        // Bob's status request gets no reply, even though his line was delivered.
        assertTrue(Main.CHAT.stream().noneMatch(l -> l.startsWith("Bot status for Bob")), Main.CHAT.toString());
    }

    private static double botX() {
        // BooleanSupplier cannot throw checked exceptions, so a failed call is rethrown unchecked.
        try { return tool("fake_status", "{}").get("x").getAsDouble(); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static boolean botMoving() throws Exception {
        double x = botX();
        Main.command("wait 10");
        // More than 0.1 blocks of change in x across the wait counts as moving. Movement only
        // along z would read as standing still.
        return Math.abs(botX() - x) > 0.1;
    }

    @Test
    void leavingTheWorldTurnsAccessOffAndStopsTheServer() throws Exception {
        assertTrue(McpAccessManager.isEnabled());
        Main.command("leave");
        assertFalse(McpAccessManager.isEnabled());
        // After leaving the world nothing listens on the port, so the client fails to connect
        // instead of receiving an error reply.
        assertThrows(ConnectException.class, () -> TestGame.rpc("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"ping\"}"));
    }
}
