/*
 * Sets the player's view rotation from yaw and pitch arguments. execute checks that a player
 * exists and clamps pitch. It then queues the rotation with CommandQueue.scheduleAction, so the
 * change takes effect only when the game thread runs CommandQueue.drainActions. The reply is
 * returned at once and echoes the requested values rather than confirming they were applied. Yaw
 * is neither clamped nor normalized.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.lorreria.mcp.McpTool;
import net.lorreria.player.CommandQueue;
import net.minecraft.client.Minecraft;

public class LookTool implements McpTool {
    @Override public String getName() { return "look"; }

    @Override
    public String getDescription() {
        return "Set player view direction. "
             + "yaw: horizontal rotation (0=south, 90=west, 180=north, -90=east). "
             + "pitch: vertical (-90=straight up, 0=horizontal, 90=straight down).";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject yaw   = new JsonObject();
        yaw.addProperty("type", "number");
        yaw.addProperty("description", "Horizontal rotation in degrees (-180 to 180)");

        JsonObject pitch = new JsonObject();
        pitch.addProperty("type", "number");
        pitch.addProperty("description", "Vertical rotation in degrees (-90 up to 90 down)");

        JsonObject props = new JsonObject();
        props.add("yaw",   yaw);
        props.add("pitch", pitch);

        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        JsonArray req = new JsonArray(); req.add("yaw"); req.add("pitch");
        schema.add("required", req);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        Minecraft mc = Minecraft.getInstance();
        // This check runs on the caller's thread; the queued lambda repeats it because the player
        // may be gone by the time it runs.
        if (mc.player == null) return textResult("Error: player not in game.");

        // A missing argument defaults to 0 even though the schema marks both as required, and a
        // non-numeric value makes getAsFloat throw.
        float yaw   = args.has("yaw")   ? args.get("yaw").getAsFloat()   : 0f;
        float pitch = args.has("pitch") ? args.get("pitch").getAsFloat() : 0f;
        // Keeps pitch within the vertical range: 120 becomes 90 and -135 becomes -90.
        pitch = Math.max(-90, Math.min(90, pitch));

        // pitch is reassigned above, so the lambda captures final copies instead.
        final float ry = yaw, rp = pitch;
        CommandQueue.scheduleAction(() -> {
            Minecraft m = Minecraft.getInstance();
            if (m.player == null) return;
            m.player.setYRot(ry);
            m.player.setXRot(rp);
            // Setting the previous-tick rotation as well removes the interpolation between old and
            // new angles, so the view snaps instead of sweeping.
            m.player.yRotO = ry;
            m.player.xRotO = rp;
        });
        return textResult("Looking yaw=" + yaw + " pitch=" + pitch);
    }

    /**
     * Wraps a message in the MCP content array with one text item.
     */
    private JsonObject textResult(String text) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("type", "text"); item.addProperty("text", text);
        content.add(item); result.add("content", content);
        return result;
    }
}
