/*
 * Exposes tunnel digging as a named tool whose schema requires a direction string and a length.
 * execute parses the direction into a MineTask.Dir and clamps the length. It then hands a new
 * MineTask to TaskRunner.run along with a timeout value and a label for the job. An unrecognised
 * direction returns TaskRunner.error, and no task is started.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.fakeplayer.tasks.MineTask;
import net.lorreria.mcp.McpTool;
import net.lorreria.mcp.TaskRunner;

/**
 * Mine a tunnel (blocking).
 * direction: north/south/east/west/down
 * length: 1-200 blocks
 */
public class FakeMineTool implements McpTool {

    @Override
    public String getName() { return "fake_mine"; }

    @Override
    public String getDescription() {
        return "Dig a 2-high 1-wide tunnel (blocking — waits until done). " +
               "direction: north/south/east/west/down. " +
               "length: 1-200 blocks. " +
               "Timeout: 5 minutes.";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject d = new JsonObject(); d.addProperty("type","string"); d.addProperty("description","Direction: north/south/east/west/down"); props.add("direction", d);
        JsonObject l = new JsonObject(); l.addProperty("type","number"); l.addProperty("description","Tunnel length in blocks (1-200)"); props.add("length", l);
        JsonArray req = new JsonArray(); req.add("direction"); req.add("length");
        JsonObject s = new JsonObject(); s.addProperty("type","object"); s.add("properties", props); s.add("required", req);
        return s;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        String dirStr = args.get("direction").getAsString().toUpperCase();
        // Clamps into 1..200, so 0 or -5 becomes 1 and 500 becomes 200.
        int length = Math.min(Math.max(args.get("length").getAsInt(), 1), 200);
        MineTask.Dir dir;
        // valueOf needs an exact constant name, so "down" works after toUpperCase, while any text
        // that matches no constant is reported as an error.
        try { dir = MineTask.Dir.valueOf(dirStr); } catch (Exception e) {
            return TaskRunner.error("Unknown direction: " + dirStr);
        }
        // The factory lambda ignores its bot argument, because the task is built only from the
        // direction and the clamped length.
        return TaskRunner.run(bot -> new MineTask(dir, length), 300, "mining " + length + " blocks " + dirStr.toLowerCase());
    }
}
