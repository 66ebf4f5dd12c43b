/*
 * Walks the bot toward a target column by building a WalkToTask and handing that factory to
 * TaskRunner.run, together with the number 12 and a label for the walk. The target height is
 * either the given y or the surface height of the target column. That height is worked out inside
 * the factory because it needs the bot's level.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.fakeplayer.tasks.WalkToTask;
import net.lorreria.mcp.McpTool;
import net.lorreria.mcp.TaskRunner;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public class FakeWalkTool implements McpTool {
    @Override public String getName() { return "fake_walk"; }
    @Override public String getDescription() {
        return "Walk bot toward X Z for up to 12 seconds, then return current status. " +
               "Returns 'arrived at X Y Z' if reached, or 'in_progress at X Y Z' if still walking, or 'blocked: reason' if stuck. " +
               "y=-1 = auto ground level. USE SHORT DISTANCES (5-15 blocks). " +
               "Call repeatedly with bot_scan between calls — YOU navigate, not the bot.";
    }
    /**
     * Only x and z are required; y is optional and carries the -1 sentinel described in its text.
     */
    @Override public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject xp = new JsonObject(); xp.addProperty("type","number"); props.add("x", xp);
        JsonObject yp = new JsonObject(); yp.addProperty("type","number"); yp.addProperty("description","Y coord (-1 = auto ground)"); props.add("y", yp);
        JsonObject zp = new JsonObject(); zp.addProperty("type","number"); props.add("z", zp);
        JsonArray req = new JsonArray(); req.add("x"); req.add("z");
        JsonObject s = new JsonObject(); s.addProperty("type","object"); s.add("properties", props); s.add("required", req);
        return s;
    }
    @Override
    public JsonObject execute(JsonObject args) {
        // x and z are read without a presence check, so the schema's required list is a
        // precondition here; fractional values are kept as doubles.
        double tx = args.get("x").getAsDouble(), tz = args.get("z").getAsDouble();
        return TaskRunner.run(bot -> {
            // Only an exact -1 selects auto ground; -1.5 is used as given. The column is found
            // by flooring, so x -3.7 reads column -4.
            double ty = (args.has("y") && args.get("y").getAsDouble() != -1)
                ? args.get("y").getAsDouble() : ((ServerLevel)bot.level()).getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int)Math.floor(tx), (int)Math.floor(tz));
            return new WalkToTask(tx, ty, tz);
        }, 12, String.format("walking to %.0f %.0f", tx, tz));
    }
}
