/*
 * Runs an McpServer on a free port and sends it HTTP requests the way an MCP client does, checking
 * status codes, headers and JSON bodies. Requests get 200 with a JSON reply, notifications get 202
 * with an empty body, a batch gets an array holding replies only for its requests, and bad bodies,
 * wrong methods and CORS preflight get their own status codes. The last test leaves this server
 * aside and sends two lines through the Mac bridge script to the game's own server, which starts
 * when a world is entered in Claude Mode.
 */
package net.lorreria.mcp;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lorreria.LorreRiaMod;
import net.lorreria.TestGame;
import net.lorreria.config.ClaudeDesktopConfig;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class McpHandlerTest {

    /**
     * The client, server and endpoint URI are shared by all tests and set up once in startServer.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static McpServer server;
    private static URI mcp;

    @BeforeAll
    static void startServer() throws IOException {
        int port;
        // Opening a socket on port 0 and closing it again yields a port number the server can bind
        // next.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        server = new McpServer(port);
        server.start();
        assertTrue(server.isRunning());
        mcp = URI.create("http://127.0.0.1:" + port + "/mcp");
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /**
     * A null body sends no body. Headers are given as alternating name and value pairs and are
     * added only when some are given.
     */
    private static HttpResponse<String> send(String method, String body, String... headers) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(mcp).method(method, body == null
                ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
        if (headers.length > 0) b.headers(headers);
        return CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    private static JsonObject call(String body) throws Exception {
        // Every call must come back as 200 with a JSON content type, error replies included.
        HttpResponse<String> r = send("POST", body, "Content-Type", "application/json");
        assertEquals(200, r.statusCode());
        assertTrue(r.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
        return JsonParser.parseString(r.body()).getAsJsonObject();
    }

    @Test
    void answersInitializeToolsListAndPing() throws Exception {
        JsonObject init = call("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{}}");
        assertEquals(1, init.get("id").getAsInt());
        assertEquals("minecraft-lorreria",
                init.getAsJsonObject("result").getAsJsonObject("serverInfo").get("name").getAsString());

        JsonObject list = call("{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"tools/list\"}");
        // The same count of 38 tools is checked again through the bridge script below.
        assertEquals(38, list.getAsJsonObject("result").getAsJsonArray("tools").size());

        JsonObject ping = call("{\"jsonrpc\":\"2.0\",\"id\":\"p\",\"method\":\"ping\"}");
        assertEquals("p", ping.get("id").getAsString());
        assertEquals(new JsonObject(), ping.get("result"));
    }

    @Test
    void callsToolInUtf8AndRejectsUnknownMethod() throws Exception {
        JsonObject res = call("{\"jsonrpc\":\"2.0\",\"id\":3,\"method\":\"tools/call\","
                + "\"params\":{\"name\":\"get_permissions\",\"arguments\":{}}}");
        String text = res.getAsJsonObject("result").getAsJsonArray("content")
                .get(0).getAsJsonObject().get("text").getAsString();
        // The tool text holds non-ASCII characters, so finding them proves the body was encoded
        // and decoded as UTF-8 from end to end.
        assertTrue(text.contains("выдай доступ"), text);

        JsonObject err = call("{\"jsonrpc\":\"2.0\",\"id\":4,\"method\":\"no/such\"}");
        // An unknown method still gets HTTP 200, since call asserts that; the failure is carried
        // as JSON-RPC error -32601.
        assertEquals(-32601, err.getAsJsonObject("error").get("code").getAsInt());
    }

    @Test
    void notificationGets202AndBatchGetsArrayOfReplies() throws Exception {
        HttpResponse<String> note = send("POST",
                "{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"}");
        // A message with no id gets 202 Accepted and no body.
        assertEquals(202, note.statusCode());
        assertEquals("", note.body());

        // A request, a notification and an unknown method: the reply array keeps the two requests
        // in order, the error reply for id 6 included, and drops the notification.
        HttpResponse<String> batch = send("POST", "["
                + "{\"jsonrpc\":\"2.0\",\"id\":5,\"method\":\"ping\"},"
                + "{\"jsonrpc\":\"2.0\",\"method\":\"notifications/initialized\"},"
                + "{\"jsonrpc\":\"2.0\",\"id\":6,\"method\":\"no/such\"}]");
        assertEquals(200, batch.statusCode());
        JsonArray replies = JsonParser.parseString(batch.body()).getAsJsonArray();
        assertEquals(2, replies.size());
        assertEquals(5, replies.get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(6, replies.get(1).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    void rejectsBadBodiesAndMethodsAndAnswersPreflight() throws Exception {
        // A blank body and one that is not JSON are both rejected with 400.
        assertEquals(400, send("POST", "  ").statusCode());
        assertEquals(400, send("POST", "{not json").statusCode());
        // GET is answered with 405, since only POST carries messages.
        assertEquals(405, send("GET", null).statusCode());

        HttpResponse<String> options = send("OPTIONS", null, "Origin", "http://localhost:3000");
        assertEquals(204, options.statusCode());
        // The preflight echoes the request's Origin back in Access-Control-Allow-Origin.
        assertEquals("http://localhost:3000",
                options.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        assertTrue(options.headers().firstValue("Access-Control-Allow-Methods").orElse("").contains("POST"));
    }

    @Test
    void macBridgeScriptRelaysToMcpEndpoint(@TempDir Path home) throws Exception {
        // The test is skipped, not failed, when curl cannot be run.
        assumeTrue(hasCurl(), "curl is missing");
        String oldHome = System.getProperty("user.home");
        String oldOs = System.getProperty("os.name");
        // The bridge talks to port 25566: the game's own server, turned on by entering a world with Claude Mode.
        TestGame.enterWorldWithClaudeMode();
        // If another process holds port 25566, the game's server cannot start and the test stops
        // here with that message.
        assertTrue(LorreRiaMod.getMcpServer().isRunning(), "MCP port 25566 is taken");
        try {
            System.setProperty("user.home", home.toString());
            System.setProperty("os.name", "Mac OS X");
            // Under a Mac os.name and the temporary home, this writes the config entry and the
            // bridge script into Library/Application Support/Claude.
            assertTrue(ClaudeDesktopConfig.addMinecraftKey());

            Path dir = home.resolve("Library/Application Support/Claude");
            Path script = dir.resolve("mcp-bridge.sh");
            JsonObject entry = JsonParser.parseString(
                    Files.readString(dir.resolve("claude_desktop_config.json"), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("mcpServers").getAsJsonObject("minecraft-lorreria");
            assertEquals("bash", entry.get("command").getAsString());
            // The entry runs bash with the script's full path as its first argument.
            assertEquals(script.toString(), entry.getAsJsonArray("args").get(0).getAsString());

            Process p = new ProcessBuilder("bash", script.toString()).start();
            // Closing stdin after the two lines ends the script's input so it can exit.
            try (OutputStream in = p.getOutputStream()) {
                in.write(("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"initialize\",\"params\":{}}\n"
                        + "{\"jsonrpc\":\"2.0\",\"id\":2,\"method\":\"tools/list\"}\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            // Read before waiting: the tools/list line may not fit in a pipe buffer.
            List<String> lines = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                    .lines().toList();
            // Waits at most 30 seconds after reading all output, and expects one reply line per
            // request.
            assertTrue(p.waitFor(30, TimeUnit.SECONDS));
            assertEquals(2, lines.size());
            assertEquals(1, JsonParser.parseString(lines.get(0)).getAsJsonObject().get("id").getAsInt());
            assertEquals(38, JsonParser.parseString(lines.get(1)).getAsJsonObject()
                    .getAsJsonObject("result").getAsJsonArray("tools").size());
        } finally {
            // Restored in finally, since both properties are global to the JVM.
            System.setProperty("user.home", oldHome);
            System.setProperty("os.name", oldOs);
        }
    }

    private static boolean hasCurl() {
        try {
            // Merges stderr into stdout and drains it, so curl cannot block on a full pipe; only
            // exit code 0 counts as present.
            Process p = new ProcessBuilder("curl", "--version").redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            return p.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            // A missing curl binary fails the start with an IOException, which counts as not
            // present.
            return false;
        }
    }
}
