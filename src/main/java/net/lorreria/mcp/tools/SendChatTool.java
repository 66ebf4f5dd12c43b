/*
 * Implements the send_chat MCP tool. It trims the requested text and rejects empty input, a lone
 * '/', or input longer than 256 characters. It then sends the text through the player's connection
 * on the game thread, either as a command with the slash removed or as chat. The calling thread
 * blocks for up to five seconds for the game thread's answer. Unlike select_slot, errors come back
 * as plain text with no isError flag.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;

/**
 * Sends a chat line as the local player. A leading '/' sends the rest as a command.
 */
public class SendChatTool implements McpTool {
    /** The server rejects longer chat lines, the same limit as the chat box. */
    private static final int MAX_LENGTH = 256;

    @Override public String getName() { return "send_chat"; }

    @Override
    public String getDescription() {
        return "Send a chat message as the player. "
             + "A message starting with '/' is sent as a command, e.g. '/time set day'.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject message = new JsonObject();
        message.addProperty("type", "string");
        message.addProperty("description",
            "Chat text (max " + MAX_LENGTH + " characters), or a command starting with '/'");

        JsonObject props = new JsonObject();
        props.add("message", message);

        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        JsonArray req = new JsonArray(); req.add("message");
        schema.add("required", req);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return textResult("Error: player not in game.");

        // Trimming happens before the checks below, so surrounding spaces do not count toward the
        // limit, and a message of only spaces counts as empty.
        String message = args.has("message") ? args.get("message").getAsString().trim() : "";
        // A lone '/' is rejected because it would become an empty command after the slash is
        // removed.
        if (message.isEmpty() || message.equals("/")) return textResult("Error: message is empty.");
        // String.length counts UTF-16 chars, so 256 chars pass and 257 are rejected.
        if (message.length() > MAX_LENGTH)
            return textResult("Error: message is longer than " + MAX_LENGTH + " characters.");

        // Computed once, so the send below and the final reply label always agree.
        boolean command = message.startsWith("/");
        try {
            // The connection belongs to the game thread, so the packet is sent from there.
            Boolean sent = mc.submit(() -> {
                // A false result means the player left before the task ran. The caller reports
                // this as "not in game".
                if (mc.player == null) return false;
                // substring(1) removes only the first slash, so "/time set day" goes out as "time
                // set day".
                if (command) mc.player.connection.sendCommand(message.substring(1));
                else         mc.player.connection.sendChat(message);
                return true;
            }).get(5, TimeUnit.SECONDS);
            // The task returns only true or false, never null, so unboxing here cannot fail.
            if (!sent) return textResult("Error: player not in game.");
        } catch (Exception e) {
            // Reached on a timeout after five seconds, on an interrupted wait, or when the send
            // itself throws on the game thread.
            return textResult("Error: message not sent (" + e + ").");
        }
        // Success is reported only after the game thread has confirmed the send, and the reply
        // echoes the trimmed text.
        return textResult((command ? "Sent command: " : "Sent chat: ") + message);
    }

    private JsonObject textResult(String text) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("type", "text"); item.addProperty("text", text);
        content.add(item); result.add("content", content);
        return result;
    }
}
