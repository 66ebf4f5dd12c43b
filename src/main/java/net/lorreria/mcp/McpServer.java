/*
 * Serves MCP over HTTP on the loopback address: start binds a fresh HttpServer, creates one
 * McpCore and mounts the SSE endpoints (/sse, /message) and the streamable HTTP endpoint (/mcp) on
 * it, all behind an Origin check. The running flag is set only after a successful start and
 * cleared by stop, and isRunning exposes it to callers deciding whether to start or stop.
 */
package net.lorreria.mcp;

import com.mojang.logging.LogUtils;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.Executors;

import org.slf4j.Logger;

public class McpServer {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final int port;
    private HttpServer server;
    private volatile boolean running = false;

    public McpServer(int port) {
        this.port = port;
    }

    public void start() {
        try {
            server = HttpServer.create(
                    new InetSocketAddress("127.0.0.1", port), 20);

            McpCore core = new McpCore();

            // SSE transport (legacy HTTP+SSE)
            McpSseHandler sse = new McpSseHandler(core);
            server.createContext("/sse",     localOnly(sse.sseEndpoint()));
            server.createContext("/message", localOnly(sse.messageEndpoint()));

            // Streamable HTTP
            McpHandler httpHandler = new McpHandler(core);
            server.createContext("/mcp", localOnly(httpHandler));

            // One virtual thread per exchange, so a long-lived SSE connection does not hold up
            // other requests.
            server.setExecutor(Executors.newVirtualThreadPerTaskExecutor());
            server.start();
            running = true;
            LOGGER.info("[LorreRia] MCP server started — SSE: http://127.0.0.1:{}/sse | HTTP: http://127.0.0.1:{}/mcp",
                port, port);
        } catch (IOException e) {
            LOGGER.error("[LorreRia] Failed to start MCP server on port {}: {}", port, e.getMessage());
        }
    }

    public void stop() {
        if (server != null) {
            // Waits at most one second for open exchanges before shutting down.
            server.stop(1);
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Rejects browser requests whose Origin is not a loopback host. */
    private static HttpHandler localOnly(HttpHandler handler) {
        return exchange -> {
            if (!isLocalOrigin(exchange.getRequestHeaders().getFirst("Origin"))) {
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
                return;
            }
            handler.handle(exchange);
        };
    }

    private static boolean isLocalOrigin(String origin) {
        // A browser request always carries an Origin; other clients usually send none and are let
        // through.
        if (origin == null) return true; // non-browser clients send no Origin
        try {
            String host = URI.create(origin).getHost();
            return host != null
                    && (host.equalsIgnoreCase("localhost")
                        || host.equals("127.0.0.1")
                        || host.equals("[::1]"));
        } catch (IllegalArgumentException e) {
            // An Origin that cannot be parsed as a URI is refused.
            return false;
        }
    }

    public int getPort() {
        return port;
    }
}
