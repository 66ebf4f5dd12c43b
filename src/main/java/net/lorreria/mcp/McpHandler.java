package net.lorreria.mcp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * MCP Streamable HTTP transport (POST /mcp).
 *
 * Flow:
 *   1. Client: POST /mcp  ← one JSON-RPC message or a batch (array)
 *   2. Server: answers in the same response — 200 with JSON, or 202 with no body when
 *      every message was a notification
 *
 * No sessions and no server-initiated stream: every reply travels back on its own POST.
 */
public class McpHandler implements HttpHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final McpCore core;

    public McpHandler(McpCore core) {
        this.core = core;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        McpSseHandler.cors(exchange);
        if ("OPTIONS".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }

        String body;
        try (InputStream is = exchange.getRequestBody()) {
            body = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }

        // A blank body, unparsable JSON or a message that is not an object gives 400 before any
        // message is processed.
        JsonElement parsed;
        List<JsonObject> messages = new ArrayList<>();
        try {
            parsed = JsonParser.parseString(body);
            if (parsed.isJsonArray()) {
                for (JsonElement elem : parsed.getAsJsonArray()) messages.add(elem.getAsJsonObject());
            } else {
                messages.add(parsed.getAsJsonObject());
            }
        } catch (Exception e) {
            LOGGER.warn("[LorreRia] Bad request body in /mcp: {}", e.getMessage());
            exchange.sendResponseHeaders(400, -1);
            return;
        }

        // Batch elements are processed in order. Notifications add nothing to the reply.
        JsonArray replies = new JsonArray();
        for (JsonObject msg : messages) {
            JsonObject resp = core.process(msg);
            if (resp != null) replies.add(resp);
        }

        if (replies.isEmpty()) {
            exchange.sendResponseHeaders(202, -1);
            return;
        }
        // A single message is answered with a single object, a batch with an array.
        String json = parsed.isJsonArray() ? replies.toString() : replies.get(0).toString();
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
