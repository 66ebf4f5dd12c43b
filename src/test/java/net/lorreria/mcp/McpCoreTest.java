/*
 * Sends JSON-RPC messages straight into McpCore.process and checks what comes back: null when a
 * message gets no reply, a result, or an error object. Messages without an id still run, while an
 * id that is JSON null still gets a reply. Unknown tools and non-object params or arguments are
 * answered inside a normal result, but a tool that throws becomes error -32603. The last test
 * starts an McpServer on a free port and checks which Origin headers it accepts.
 */
package net.lorreria.mcp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import net.lorreria.fakeplayer.BotTask;
import net.lorreria.fakeplayer.BotTaskManager;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** JSON-RPC dispatch of McpCore.process, and the loopback Origin guard of McpServer. */
class McpCoreTest {

    /**
     * A single McpCore instance is shared by every test in this class.
     */
    private static final McpCore CORE = new McpCore();

    @BeforeAll
    static void enterWorld() {
        // fake_stop and move need an integrated server and a local player.
        Main.boot();
        Main.command("world");
        Main.command("press Player Mode"); // the consent screen pauses the game
    }

    @AfterAll
    static void idle() {
        BotTaskManager.cancelTask();
    }

    /**
     * Returns null when process decides the message gets no reply.
     */
    private static JsonObject process(String json) {
        return CORE.process(JsonParser.parseString(json).getAsJsonObject());
    }

    private static String text(JsonObject reply) {
        // Tool replies carry their message in the first content item's text field.
        return reply.getAsJsonObject("result").getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString();
    }

    @Test
    void notificationRunsButGetsNoReplyWhileJsonNullIdIsARequest() {
        // The task never finishes on its own, so only fake_stop can complete its future.
        CompletableFuture<String> running = BotTaskManager.setTask(new BotTask() {
            @Override public boolean tick(FakePlayer bot, ServerLevel level) { return false; }
            @Override public String status() { return "waiting"; }
        });
        assertNull(process("{\"jsonrpc\":\"2.0\",\"method\":\"tools/call\",\"params\":{\"name\":\"fake_stop\"}}"));
        // getNow needs the future already completed when process returns, so the stop ran during
        // the call even though the notification got no reply.
        assertEquals("cancelled", running.getNow(null));
        // An unknown method sent as a notification also gets no reply, not even an error.
        assertNull(process("{\"jsonrpc\":\"2.0\",\"method\":\"no/such\"}"));

        JsonObject ping = process("{\"jsonrpc\":\"2.0\",\"id\":null,\"method\":\"ping\"}");
        // An id present as JSON null makes a request, and the reply echoes that null id with an
        // empty result object.
        assertTrue(ping.get("id").isJsonNull());
        assertEquals(new JsonObject(), ping.get("result"));
    }

    @Test
    void initializedWithIdGetsNoReply() {
        // notifications/initialized gets no reply even when it carries an id.
        assertNull(process("{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"notifications/initialized\"}"));
    }

    @Test
    void unknownToolIsAToolErrorInsideASuccessfulReply() {
        JsonObject reply = process("{\"jsonrpc\":\"2.0\",\"id\":4,\"method\":\"tools/call\",\"params\":{\"name\":\"fly\"}}");
        assertNull(reply.get("error"));
        // An unknown tool is reported with isError inside result, not as a JSON-RPC error.
        assertTrue(reply.getAsJsonObject("result").get("isError").getAsBoolean());
        assertEquals("Unknown tool: fly", text(reply));
        // Params that are not an object count as empty: no name, so no tool.
        assertEquals("Unknown tool: ",
                text(process("{\"jsonrpc\":\"2.0\",\"id\":5,\"method\":\"tools/call\",\"params\":[\"move\"]}")));
    }

    @Test
    void badArgumentsAreEmptiedAndAThrowingToolIsInternalError() {
        // Non-object arguments become {}: move without a direction stops.
        assertEquals("Moving stop", text(process(
                "{\"jsonrpc\":\"2.0\",\"id\":6,\"method\":\"tools/call\",\"params\":{\"name\":\"move\",\"arguments\":\"forward\"}}")));

        // The non-numeric ticks value makes the move tool throw, which comes back as a JSON-RPC
        // error that keeps id 7 and has no result.
        JsonObject err = process("{\"jsonrpc\":\"2.0\",\"id\":7,\"method\":\"tools/call\","
                + "\"params\":{\"name\":\"move\",\"arguments\":{\"direction\":\"forward\",\"ticks\":\"many\"}}}");
        assertEquals(7, err.get("id").getAsInt());
        assertNull(err.get("result"));
        assertEquals(-32603, err.getAsJsonObject("error").get("code").getAsInt());
        assertTrue(err.getAsJsonObject("error").get("message").getAsString().startsWith("Internal error: "));
    }

    @Test
    void serverAcceptsOnlyLoopbackOrigins() throws Exception {
        int port;
        // Opening a socket on port 0 and closing it again yields a port number the server can bind
        // next.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        McpServer server = new McpServer(port);
        server.start();
        try {
            // Scheme and host are matched without regard to case, and the IPv6 loopback is
            // accepted with a port.
            for (String origin : new String[]{"http://localhost:3000", "http://127.0.0.1", "HTTP://LOCALHOST", "http://[::1]:8080"}) {
                assertEquals(200, post(port, "/mcp", origin), origin);
            }
            // A look-alike host, a hostless "null" origin and one that does not parse are refused,
            // on /message as well as /mcp.
            for (String origin : new String[]{"http://localhost.evil.example", "null", "http://bad host"}) {
                assertEquals(403, post(port, "/mcp", origin), origin);
            }
            assertEquals(403, post(port, "/message?sessionId=x", "https://attacker.test"));
        } finally {
            server.stop();
        }
    }

    /**
     * Only the status code matters, so the body is discarded; the request itself is a ping.
     */
    private static int post(int port, String path, String origin) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                        .header("Origin", origin)
                        .POST(HttpRequest.BodyPublishers.ofString("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"ping\"}")).build(),
                HttpResponse.BodyHandlers.discarding()).statusCode();
    }
}
