/*
 * Sends a player's chat line, with a bot context string, to a remote messages HTTP API and returns
 * the trimmed text of the first content block. respondAsync runs ask on a new virtual thread. ask
 * builds the JSON body and gets the key from getApiKey, which tries an environment variable and
 * then a properties file. A failure in ask becomes a fixed fallback reply delivered through the
 * same callback.
 */
package net.lorreria.fakeplayer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.slf4j.Logger;

/**
 * Async AI responder for ClaudeBot.
 * Calls Anthropic API (claude-3-5-haiku) and delivers reply via callback.
 * Runs on a virtual thread — never blocks the game thread.
 */
public final class BotBrain {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();
    /**
     * One shared client is used, with a 10-second connect timeout. Each request also has its own
     * 20-second limit, set in ask.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /**
     * The trailing backslashes in this text block stop line breaks from being added, so the prompt
     * is sent as a single line.
     */
    private static final String SYSTEM_PROMPT = """
        You are ClaudeBot — a Minecraft survival player assistant living inside the game. \
        You speak Russian by default (switch to the player's language if needed). \
        Keep replies SHORT (1-3 sentences). \
        You can accept tasks: 'выкопай X1 Y1 Z1 до X2 Y2 Z2', 'иди X Y Z', 'стоп', 'статус'. \
        If asked to do something you can't do right now, say so briefly. \
        Never break character. You are a helpful bot, not a cheater — no creative or commands.""";

    private BotBrain() {}

    /**
     * Ask the AI asynchronously.
     *
     * @param playerName name of the player who spoke
     * @param message    what they said
     * @param botContext current bot position/status string
     * @param callback   called with the reply (runs on virtual thread, NOT game thread)
     */
    public static void respondAsync(String playerName, String message, String botContext,
                                    BotReplyCallback callback) {
        // A new virtual thread is started on every call, and nothing limits how many run at once.
        Thread.startVirtualThread(() -> {
            try {
                String reply = ask(playerName, message, botContext);
                // The callback runs on the virtual thread. A caller that touches game state must
                // move the work to the game thread itself.
                callback.onReply(reply);
            } catch (Exception e) {
                // Only the exception message is logged, not the stack trace.
                LOGGER.warn("[ClaudeBot] API error: {}", e.getMessage());
                callback.onReply("Хм, не могу сейчас ответить...");
            }
        });
    }

    private static String ask(String playerName, String message, String context) throws Exception {
        String apiKey = getApiKey();
        // A missing key produces an ordinary reply string, not an exception. The callback gets
        // that text rather than the fallback.
        if (apiKey == null || apiKey.isBlank()) {
            return "Нет API ключа. Добавь anthropic_api_key в lorreria.properties";
        }

        // With context "pos 10 64 -5", player "Steve" and message "привет", this gives "[pos 10 64
        // -5]\nSteve: привет".
        String userContent = "[" + context + "]\n" + playerName + ": " + message;

        var body = new JsonObject();
        body.addProperty("model", "claude-3-5-haiku-20241022");
        // The reply length is capped at 200 tokens.
        body.addProperty("max_tokens", 200);
        body.addProperty("system", SYSTEM_PROMPT);

        var messages = new JsonArray();
        var userMsg = new JsonObject();
        userMsg.addProperty("role", "user");
        userMsg.addProperty("content", userContent);
        messages.add(userMsg);
        body.add("messages", messages);

        var req = HttpRequest.newBuilder()
                .uri(URI.create("https://api.anthropic.com/v1/messages"))
                .header("Content-Type", "application/json")
                .header("x-api-key", apiKey)
                .header("anthropic-version", "2023-06-01")
                .timeout(Duration.ofSeconds(20))
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body), StandardCharsets.UTF_8))
                .build();

        var resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 is thrown, so respondAsync replaces it with the fallback
        // reply.
        if (resp.statusCode() != 200) {
            throw new RuntimeException("HTTP " + resp.statusCode());
        }

        // Only the "text" of the first element of "content" is read. A missing array, an empty
        // array or a block without text throws, which leads to the fallback.
        var json = JsonParser.parseString(resp.body()).getAsJsonObject();
        return json.getAsJsonArray("content")
                .get(0).getAsJsonObject()
                .get("text").getAsString()
                .trim();
    }

    private static String getApiKey() {
        // The environment variable takes priority over the file, if it is set and not blank.
        String env = System.getenv("ANTHROPIC_API_KEY");
        if (env != null && !env.isBlank()) return env;
        try {
            // The relative path is resolved against the process working directory.
            Path cfg = Paths.get("lorreria.properties");
            if (Files.exists(cfg)) {
                // The first line starting exactly with the prefix wins, and its value is trimmed.
                // For example, "anthropic_api_key= abc " gives "abc", while a space before "="
                // does not match.
                return Files.readAllLines(cfg).stream()
                        .filter(l -> l.startsWith("anthropic_api_key="))
                        .map(l -> l.substring("anthropic_api_key=".length()).trim())
                        .findFirst().orElse(null);
            }
        } catch (Exception ignored) {}
        // A missing file, a read error or no matching line all return null.
        return null;
    }

    @FunctionalInterface
    public interface BotReplyCallback {
        void onReply(String reply);
    }
}
