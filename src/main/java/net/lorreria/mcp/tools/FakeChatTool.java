package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.mcp.McpTool;

/**
 * Sends a chat line as the bot through FakePlayerManager.chat. A message starting with "/" runs as
 * a command with the bot as its source.
 */
public class FakeChatTool implements McpTool {
    private static final Gson GSON = new Gson();
    @Override public String getName() { return "fake_chat"; }
    @Override public String getDescription() {
        return "Make the bot say a message in chat, shown to all players as <BotName> message. " +
               "A message starting with '/' is run as a command by the bot.";
    }
    @Override public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject m = new JsonObject(); m.addProperty("type","string"); m.addProperty("description","Chat text or /command"); props.add("message", m);
        JsonArray req = new JsonArray(); req.add("message");
        JsonObject s = new JsonObject(); s.addProperty("type","object"); s.add("properties", props); s.add("required", req);
        return s;
    }
    @Override
    public JsonObject execute(JsonObject args) {
        // Read without has(), so a missing message fails here before anything is sent.
        String message = args.get("message").getAsString();
        return wrap(FakePlayerManager.chat(message));
    }
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject(); JsonArray content = new JsonArray();
        JsonObject item = new JsonObject(); item.addProperty("type","text"); item.addProperty("text", GSON.toJson(r));
        content.add(item); result.add("content", content); return result;
    }
}
