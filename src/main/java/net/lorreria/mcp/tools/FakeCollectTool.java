/*
 * Exposes the fake_collect tool, which passes all of its work to TaskRunner.run. It supplies a
 * factory that builds a CollectTask from the radius and optional filter, along with the value 120
 * and a description string. Unlike the other tools, it does no server-thread scheduling or future
 * handling of its own.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.fakeplayer.tasks.CollectTask;
import net.lorreria.mcp.McpTool;
import net.lorreria.mcp.TaskRunner;

/**
 * Инструмент: fake_collect
 * Описание: Бот идёт к каждому ближайшему дроп-предмету и подбирает его.
 *           Поддерживает фильтр по имени предмета.
 */
public class FakeCollectTool implements McpTool {

    @Override public String getName() { return "fake_collect"; }

    @Override
    public String getDescription() {
        return "Walk to and collect all dropped items nearby (blocking). " +
               "Uses A* pathfinding — won't fall into pits. " +
               "filter: partial item name (e.g. 'log', 'dirt'). radius: default 32. " +
               "Returns how many items were collected.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject f = new JsonObject(); f.addProperty("type", "string");
        f.addProperty("description", "Collect only items matching this name. Omit = collect all.");
        props.add("filter", f);
        JsonObject r = new JsonObject(); r.addProperty("type", "number");
        r.addProperty("description", "Search radius in blocks (default 32, max 128)");
        props.add("radius", r);
        JsonObject s = new JsonObject(); s.addProperty("type", "object");
        // An empty required array makes both filter and radius optional.
        s.add("properties", props); s.add("required", new JsonArray());
        return s;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // filter stays null when absent and is passed to CollectTask as given, without
        // lowercasing.
        String filter = args.has("filter") ? args.get("filter").getAsString() : null;
        // The radius is capped only from above: 500 becomes 128, while a negative value passes
        // through unchanged. When absent it defaults to 32.
        int radius = args.has("radius") ? Math.min(args.get("radius").getAsInt(), 128) : 32;
        // The factory ignores its bot argument and builds the task from the captured radius and
        // filter alone.
        return TaskRunner.run(bot -> new CollectTask(radius, filter), 120,
                "collecting items within " + radius + " blocks");
    }
}
