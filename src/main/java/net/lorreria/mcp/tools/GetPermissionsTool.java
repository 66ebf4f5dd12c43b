/*
 * Reports the names PermissionManager.getAll returns, with their count and fixed chat-command hint
 * strings, as one text content item. It takes no arguments.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import net.lorreria.mcp.McpTool;
import net.lorreria.mcp.PermissionManager;

public class GetPermissionsTool implements McpTool {

    @Override
    public String getName() { return "get_permissions"; }

    @Override
    public String getDescription() {
        return "Returns the list of Minecraft players who have been granted bot-command access for this session. " +
               "Allowed players can control the bot via chat using '!бот' commands. " +
               "The owner grants/revokes access by typing in chat: 'выдай доступ [ник]' or 'забери доступ [ник]'.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject s = new JsonObject();
        s.addProperty("type", "object");
        s.add("properties", new JsonObject());
        return s;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // The count comes from the same list that fills the array, so the two fields always agree.
        List<String> allowed = PermissionManager.getAll();
        JsonObject data = new JsonObject();
        JsonArray arr = new JsonArray();
        for (String name : allowed) arr.add(name);
        data.add("allowed_players", arr);
        data.addProperty("count", allowed.size());
        // These three hint strings are constant text; this method only returns them and acts on
        // none of them.
        data.addProperty("grant_command",  "выдай доступ [ник]  (type in chat)");
        data.addProperty("revoke_command", "забери доступ [ник] (type in chat)");
        data.addProperty("bot_commands",   "!бот статус | !бот стоп | !бот иди X Z");

        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("type", "text");
        // data.toString produces compact JSON, the same text form the Gson-based wrap helpers in
        // the other tools produce.
        item.addProperty("text", data.toString());
        content.add(item);
        result.add("content", content);
        return result;
    }
}
