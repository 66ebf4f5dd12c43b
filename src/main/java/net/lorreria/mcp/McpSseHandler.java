package net.lorreria.mcp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * MCP HTTP+SSE transport (legacy MCP protocol).
 *
 * Flow:
 *   1. Client: GET /sse          → keeps connection open, server sends "endpoint" event
 *   2. Client: POST /message?sessionId=<uuid>  ← JSON-RPC request
 *   3. Server: pushes JSON-RPC response via SSE "message" event to connected client
 *
 * Session map: sessionId → output stream for pushing SSE events.
 */
public class McpSseHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Concurrent, because /sse and /message handlers run on different threads and add, read and
     * remove entries at the same time.
     */
    private final Map<String, SseSession> sessions = new ConcurrentHashMap<>();
    private final McpCore core;

    public McpSseHandler(McpCore core) {
        this.core = core;
    }

    // -------------------------------------------------------------------------
    // GET /sse — SSE channel
    // -------------------------------------------------------------------------

    public HttpHandler sseEndpoint() {
        return exchange -> {
            cors(exchange);
            if ("OPTIONS".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }

            // Headers for SSE streaming
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.getResponseHeaders().set("Connection", "keep-alive");
            // Length 0 means chunked encoding with no fixed length, which keeps the stream open
            // for events.
            exchange.sendResponseHeaders(200, 0); // chunked

            String sessionId = UUID.randomUUID().toString();
            SseSession session = new SseSession(sessionId, exchange.getResponseBody());
            sessions.put(sessionId, session);
            LOGGER.info("[LorreRia] SSE session opened: {}", sessionId);

            try {
                // First event: tell the client where to POST
                session.sendEvent("endpoint", "/message?sessionId=" + sessionId);

                // Keep the connection alive until the client drops it
                // The server's executor runs handlers on virtual threads, so sleep is cheap
                while (true) {
                    // A write to a closed client throws IOException and ends the loop. A dropped
                    // client can stay in the map for up to 20 seconds.
                    Thread.sleep(20_000);
                    session.ping();
                }
            } catch (InterruptedException | IOException ignored) {
                LOGGER.info("[LorreRia] SSE session closed: {}", sessionId);
            } finally {
                // After removal, POSTs with this sessionId get 404.
                sessions.remove(sessionId);
                try { exchange.getResponseBody().close(); } catch (IOException ignored) {}
            }
        };
    }

    // -------------------------------------------------------------------------
    // POST /message?sessionId=<uuid> — JSON-RPC input
    // -------------------------------------------------------------------------

    public HttpHandler messageEndpoint() {
        return exchange -> {
            cors(exchange);
            if ("OPTIONS".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }

            // Parse sessionId from query string
            String sessionId = queryParam(exchange.getRequestURI().getQuery(), "sessionId");
            // A missing or unknown sessionId gives 404 before the body is read.
            SseSession session = sessionId != null ? sessions.get(sessionId) : null;
            if (session == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }

            String body;
            try (InputStream is = exchange.getRequestBody()) {
                body = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            }

            // Acknowledge immediately
            exchange.sendResponseHeaders(202, -1);

            // Dispatch on virtual thread, push reply via SSE
            // Runs apart from the POST exchange, so a slow tool does not hold the request open.
            // Replies to separate POSTs may arrive in any order.
            Thread.ofVirtual().start(() -> {
                try {
                    processAndPush(body, session);
                } catch (IOException e) {
                    LOGGER.warn("[LorreRia] Failed to push SSE response: {}", e.getMessage());
                }
            });
        };
    }

    // -------------------------------------------------------------------------

    private void processAndPush(String body, SseSession session) throws IOException {
        // Blank bodies and unparsable JSON are only logged. The client receives no error event.
        if (body.isBlank()) return;

        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(body);
        } catch (Exception e) {
            LOGGER.warn("[LorreRia] JSON parse error in /message: {}", e.getMessage());
            return;
        }

        // Batch elements are processed in order, with one event per non-null response and no
        // combined batch reply.
        if (parsed.isJsonArray()) {
            for (JsonElement elem : parsed.getAsJsonArray()) {
                JsonObject resp = core.process(elem.getAsJsonObject());
                if (resp != null) session.sendEvent("message", resp.toString());
            }
        } else {
            JsonObject resp = core.process(parsed.getAsJsonObject());
            if (resp != null) session.sendEvent("message", resp.toString());
        }
    }

    private static String queryParam(String query, String key) {
        if (query == null) return null;
        for (String kv : query.split("&")) {
            // Limit 2 keeps any '=' inside the value. Values are not URL-decoded.
            String[] parts = kv.split("=", 2);
            if (parts.length == 2 && parts[0].equals(key)) return parts[1];
        }
        return null;
    }

    static void cors(HttpExchange ex) {
        String origin = ex.getRequestHeaders().getFirst("Origin");
        if (origin != null) {
            // Echoes the caller's Origin. localOnly has already refused non-loopback origins
            // before this runs.
            ex.getResponseHeaders().add("Access-Control-Allow-Origin", origin);
            ex.getResponseHeaders().add("Vary", "Origin");
        }
        ex.getResponseHeaders().add("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
        ex.getResponseHeaders().add("Access-Control-Allow-Headers", "Content-Type, Accept, Mcp-Session-Id");
    }
}
