/*
 * Exposes DigAreaTask as a blocking MCP tool. execute reads six integer corner coordinates, builds
 * the two BlockPos corners and hands TaskRunner.run a task factory, a 300-second limit and a label
 * for the run. The box order, skipping and per-block timing all come from DigAreaTask.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.fakeplayer.tasks.DigAreaTask;
import net.lorreria.mcp.McpTool;
import net.lorreria.mcp.TaskRunner;
import net.minecraft.core.BlockPos;

/**
 * Dig every block of a box (blocking).
 * x1 y1 z1 / x2 y2 z2: two opposite corners, in any order
 */
public class FakeDigAreaTool implements McpTool {

    @Override
    public String getName() { return "fake_dig_area"; }

    @Override
    public String getDescription() {
        return "Break every block in the box between two corners (x1 y1 z1, x2 y2 z2), one at a time, " +
               "blocking — waits until done. Blocks drop their items; use fake_collect afterwards. " +
               "Timeout: 5 minutes.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        // Each corner coordinate is declared as a JSON number, and all six are listed as required.
        for (String n : new String[]{"x1","y1","z1","x2","y2","z2"}) {
            JsonObject p = new JsonObject(); p.addProperty("type", "number"); props.add(n, p);
        }
        JsonArray req = new JsonArray();
        req.add("x1"); req.add("y1"); req.add("z1");
        req.add("x2"); req.add("y2"); req.add("z2");
        JsonObject s = new JsonObject(); s.addProperty("type","object"); s.add("properties", props); s.add("required", req);
        return s;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // getAsInt truncates fractions, so 10.7 becomes 10. A missing coordinate makes get return
        // null and throws before any task is created.
        int x1 = args.get("x1").getAsInt(), y1 = args.get("y1").getAsInt(), z1 = args.get("z1").getAsInt();
        int x2 = args.get("x2").getAsInt(), y2 = args.get("y2").getAsInt(), z2 = args.get("z2").getAsInt();
        // The factory ignores the bot it receives and builds a DigAreaTask in normal mode, not
        // tree mode.
        BlockPos from = new BlockPos(x1, y1, z1), to = new BlockPos(x2, y2, z2);
        // The 300-second timeout matches the 5 minutes promised in the description.
        return TaskRunner.run(bot -> new DigAreaTask(from, to), 300,
                "digging area " + from.toShortString() + " → " + to.toShortString());
    }
}
