package net.lorreria;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

/**
 * Shared by the tests: the stand-in game booted through its launcher, a world entered with Claude Mode,
 * and tools called over the mod's own MCP server as an MCP client does.
 */
public final class TestGame {
    public static final URI MCP = URI.create("http://127.0.0.1:25566/mcp");
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private TestGame() {}

    /** A new world with MCP access on (the consent screen answered with Claude Mode). */
    public static Minecraft enterWorldWithClaudeMode() {
        Minecraft mc = Main.boot();
        Main.command("world");
        Main.command("press Claude Mode");
        return mc;
    }

    /** POSTs one JSON-RPC message to /mcp and returns the parsed reply body. */
    public static JsonObject rpc(String json) throws Exception {
        HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(MCP).timeout(Duration.ofSeconds(330))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
        return JsonParser.parseString(r.body()).getAsJsonObject();
    }

    /** Calls a tool and returns its first text content: parsed JSON when it is JSON, else a string primitive. */
    public static JsonElement tool(String name, String argsJson) throws Exception {
        JsonObject reply = rpc("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"tools/call\",\"params\":{\"name\":\"" + name
                + "\",\"arguments\":" + argsJson + "}}");
        String text = reply.getAsJsonObject("result").getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString();
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException notJson) {
            return new com.google.gson.JsonPrimitive(text);
        }
    }

    /** Runs on the integrated server's thread and returns the value. */
    public static <T> T onServer(Supplier<T> task) throws Exception {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        CompletableFuture<T> f = new CompletableFuture<>();
        server.execute(() -> {
            try { f.complete(task.get()); } catch (Throwable t) { f.completeExceptionally(t); }
        });
        return f.get(20, TimeUnit.SECONDS);
    }

    /** Waits up to the given seconds for the condition. */
    public static boolean await(int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
