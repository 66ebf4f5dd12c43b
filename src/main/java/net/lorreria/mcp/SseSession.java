package net.lorreria.mcp;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One open GET /sse stream. Writes are synchronized, because replies to separate POSTs are pushed
 * from their own threads while the keep-alive loop pings.
 */
public class SseSession {

    private final OutputStream out;

    public SseSession(String id, OutputStream out) {
        this.out = out;
    }

    /** Sends one named event; a write to a closed client throws IOException. */
    public synchronized void sendEvent(String event, String data) throws IOException {
        out.write(("event: " + event + "\ndata: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** An SSE comment line, which clients ignore, keeps the connection alive. */
    public synchronized void ping() throws IOException {
        out.write(": ping\n\n".getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
