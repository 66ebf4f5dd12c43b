/*
 * Turns JSON-RPC messages into MCP results: process reads method, id and params, routes to the
 * initialize, tools/list or tools/call handlers, then wraps the result or error in a JSON-RPC
 * envelope. The constructor fills a name-keyed tool registry that tools/list walks and tools/call
 * looks up, so both always see the same set of tools. McpServer builds one instance per start and
 * hands it to both the SSE and the streamable HTTP transports, so their requests share this
 * registry. Failures in a tool surface as JSON-RPC internal errors, while an unknown tool name
 * comes back as an ordinary result flagged isError.
 */
package net.lorreria.mcp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lorreria.mcp.tools.AttackTool;
import net.lorreria.mcp.tools.BotScanTool;
import net.lorreria.mcp.tools.FakeArmorTool;
import net.lorreria.mcp.tools.FakeAttackTool;
import net.lorreria.mcp.tools.FakeBuildTool;
import net.lorreria.mcp.tools.FakeChatTool;
import net.lorreria.mcp.tools.FakeCollectTool;
import net.lorreria.mcp.tools.FakeComeTool;
import net.lorreria.mcp.tools.FakeDigAreaTool;
import net.lorreria.mcp.tools.FakeDigTool;
import net.lorreria.mcp.tools.FakeDropTool;
import net.lorreria.mcp.tools.FakeEatTool;
import net.lorreria.mcp.tools.FakeEquipTool;
import net.lorreria.mcp.tools.FakeFerryTool;
import net.lorreria.mcp.tools.FakeFollowTool;
import net.lorreria.mcp.tools.FakeHarvestTool;
import net.lorreria.mcp.tools.FakeMineTool;
import net.lorreria.mcp.tools.FakePatrolTool;
import net.lorreria.mcp.tools.FakePlaceTool;
import net.lorreria.mcp.tools.FakeRemoveTool;
import net.lorreria.mcp.tools.FakeScanTerrainTool;
import net.lorreria.mcp.tools.FakeSpawnTool;
import net.lorreria.mcp.tools.FakeStatusTool;
import net.lorreria.mcp.tools.FakeStopTool;
import net.lorreria.mcp.tools.FakeTpTool;
import net.lorreria.mcp.tools.FakeUseTool;
import net.lorreria.mcp.tools.FakeWalkTool;
import net.lorreria.mcp.tools.FindBlockTool;
import net.lorreria.mcp.tools.GetInventoryTool;
import net.lorreria.mcp.tools.GetModsListTool;
import net.lorreria.mcp.tools.GetPermissionsTool;
import net.lorreria.mcp.tools.GetPlayerInfoTool;
import net.lorreria.mcp.tools.GetWorldInfoTool;
import net.lorreria.mcp.tools.LookTool;
import net.lorreria.mcp.tools.MoveTool;
import net.lorreria.mcp.tools.SelectSlotTool;
import net.lorreria.mcp.tools.SendChatTool;
import net.lorreria.mcp.tools.UseItemTool;

import org.slf4j.Logger;

/**
 * Core MCP protocol logic — transport-agnostic.
 *
 * Both McpHandler (HTTP) and McpSseHandler (SSE) delegate here,
 * keeping JSON-RPC dispatch in exactly one place.
 */
public class McpCore {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Insertion order is kept, so tools/list reports tools in exactly the order the constructor
     * registers them.
     */
    private final Map<String, McpTool> tools = new LinkedHashMap<>();

    /**
     * The groups below only set the order clients see in tools/list; calls are looked up by name,
     * so moving a line changes listing order and nothing else.
     */
    public McpCore() {
        // Info & inspection
        register(new FindBlockTool());
        register(new GetPlayerInfoTool());
        register(new GetWorldInfoTool());
        register(new GetInventoryTool());
        register(new GetModsListTool());
        // Chat
        register(new SendChatTool());
        // Player control
        register(new MoveTool());
        register(new LookTool());
        register(new AttackTool());
        register(new UseItemTool());
        register(new SelectSlotTool());
        // FakePlayer — lifecycle
        register(new FakeSpawnTool());
        register(new FakeRemoveTool());
        register(new FakeStatusTool());
        register(new FakeTpTool());
        register(new FakeChatTool());
        // FakePlayer — dig
        register(new FakeDigTool());
        // FakePlayer — walk, follow, stop
        register(new FakeWalkTool());
        register(new FakeFollowTool());
        register(new FakeStopTool());
        // FakePlayer — combat & harvest
        register(new FakeAttackTool());
        register(new FakeHarvestTool());
        // FakePlayer — building
        register(new FakeBuildTool());
        register(new FakePlaceTool());
        // FakePlayer — items & equipment
        register(new FakeEquipTool());
        register(new FakeArmorTool());
        register(new FakeEatTool());
        register(new FakeDropTool());
        register(new FakeUseTool());
        // FakePlayer — ferry
        register(new FakeFerryTool());
        // FakePlayer — higher-level commands
        register(new FakeMineTool());
        register(new FakeCollectTool());
        register(new FakeComeTool());
        register(new FakePatrolTool());
        register(new FakeDigAreaTool());
        register(new BotScanTool());
        register(new FakeScanTerrainTool());
        // Permissions
        register(new GetPermissionsTool());
    }

    /**
     * A second tool with the same getName replaces the first in the map but keeps the first one's
     * listing position, so duplicate names silently leave only the later tool callable.
     */
    private void register(McpTool tool) {
        tools.put(tool.getName(), tool);
    }

    /** Processes one JSON-RPC message. Returns null for notifications. */
    public JsonObject process(JsonObject req) {
        // A missing method becomes the empty string, which matches no case and is later reported
        // as method not found.
        String method = req.has("method") ? req.get("method").getAsString() : "";
        // Only an absent id marks a notification; an explicit "id": null arrives as a JsonNull
        // element, not Java null, so it is answered like a request.
        JsonElement id = req.has("id") ? req.get("id") : null;
        boolean isNotification = (id == null);
        // Params that are missing or not an object, for example an array, are replaced by an empty
        // object, so handlers never see null.
        JsonObject params = req.has("params") && req.get("params").isJsonObject()
                ? req.getAsJsonObject("params") : new JsonObject();
        try {
            // Both notifications/initialized and an unknown method produce null here;
            // isKnownMethod is what tells them apart afterwards.
            JsonObject result = switch (method) {
                case "initialize"               -> handleInitialize();
                case "tools/list"               -> handleToolsList();
                case "tools/call"               -> handleToolCall(params);
                case "ping"                     -> new JsonObject();
                case "notifications/initialized"-> null;
                default                         -> null;
            };
            // The handler has already run, so a tools/call sent as a notification still executes
            // its tool; only the reply is dropped.
            if (isNotification) return null;
            // Example: {"method":"foo","id":7} falls to default, gives null, is not a known
            // method, and yields error -32601 with "Method not found: foo" and id 7.
            if (result == null && !isKnownMethod(method)) {
                return errorResponse(id, -32601, "Method not found: " + method);
            }
            // With the switch above, a known method only returns null for
            // notifications/initialized, which then gets no reply even when it carries an id.
            if (result == null) return null;
            JsonObject response = new JsonObject();
            response.addProperty("jsonrpc", "2.0");
            // The id element is echoed back unchanged, so a string id stays a string and a numeric
            // id stays a number.
            response.add("id", id);
            response.add("result", result);
            return response;
        } catch (Exception e) {
            LOGGER.error("[LorreRia] Error in MCP method '{}': {}", method, e.getMessage());
            if (isNotification) return null;
            return errorResponse(id, -32603, "Internal error: " + e.getMessage());
        }
    }

    /**
     * Has to list the same methods as the switch in process, otherwise a known method returning
     * null would be misreported as not found.
     */
    private boolean isKnownMethod(String method) {
        return switch (method) {
            case "initialize", "tools/list", "tools/call", "ping",
                 "notifications/initialized" -> true;
            default -> false;
        };
    }

    /**
     * Builds the initialize reply: a fixed protocolVersion, a capabilities object whose empty
     * tools entry advertises tool support, the instructions text and serverInfo.
     */
    private JsonObject handleInitialize() {
        JsonObject result = new JsonObject();
        result.addProperty("protocolVersion", "2025-03-26");
        JsonObject caps = new JsonObject();
        caps.add("tools", new JsonObject());
        result.add("capabilities", caps);
        JsonObject info = new JsonObject();
        info.addProperty("name", "minecraft-lorreria");
        info.addProperty("version", "1.0.0");
        // The tool names inside this text are plain strings and are not checked against the
        // registry, so renaming or removing a tool means editing this text by hand.
        result.addProperty("instructions",
                "You are the BRAIN of a FakePlayer bot in Minecraft. YOU make every decision.\n" +
                "The bot executes ONLY what you explicitly command, one small step at a time.\n" +
                "\n" +
                "=== THE GOLDEN RULE: YOU NAVIGATE, NOT THE BOT ===\n" +
                "WRONG: fake_walk(x=200, z=-300) and wait 2 minutes.\n" +
                "RIGHT: scan_terrain → see 8 blocks north is clear → fake_walk(bot.x, bot.z-8) → bot_scan → repeat.\n" +
                "You break every journey into SHORT legs (5-15 blocks). After each leg: bot_scan, decide next leg.\n" +
                "If status='in_progress': bot is still walking — call bot_scan to check, then steer again.\n" +
                "NEVER send the bot on a >20-block walk without checking first with scan_terrain.\n" +
                "\n" +
                "=== YOUR CONTROL LOOP ===\n" +
                "For every task, repeat this loop:\n" +
                "  1. bot_scan — see exact position, health, surroundings, what's passable\n" +
                "  2. scan_terrain (radius=16) — see the terrain map, drops, water, flat zones\n" +
                "  3. DECIDE: which direction? Any obstacles? Safer route?\n" +
                "  4. Act: fake_walk (short leg) OR fake_dig OR fake_build OR fake_collect\n" +
                "  5. Read result. If 'in_progress' → bot_scan → redirect. If 'blocked' → replan.\n" +
                "  6. Repeat from 1.\n" +
                "\n" +
                "=== FINDING RESOURCES (trees, ore) ===\n" +
                "1. find_block(type, radius=50) → get coordinates of nearest target\n" +
                "2. scan_terrain → plan safe route to it (avoid drops/water)\n" +
                "3. fake_walk in SHORT legs (10-15 blocks each), bot_scan between each\n" +
                "4. fake_dig_area(x1,y1,z1, x2,y2,z2) to break the trunk/ore\n" +
                "5. fake_collect to pick up drops\n" +
                "DO NOT use fake_harvest — that removes your control. Do it step by step.\n" +
                "\n" +
                "=== TERRAIN AWARENESS ===\n" +
                "scan_terrain returns flat_zones — use these for building sites.\n" +
                "Each grid cell shows: y-level, block type, drop=true (cliff!), water=true.\n" +
                "Before walking: check the path cells have no drop=true and no water=true.\n" +
                "If you see a drop ahead → route around it. You decide, not the bot.\n" +
                "\n" +
                "=== BUILDING ===\n" +
                "1. scan_terrain → pick flat_zone (width≥6, depth≥6)\n" +
                "2. fake_walk to that zone (short legs)\n" +
                "3. fake_build(shape=box, hollow=true, item=...) for walls\n" +
                "4. fake_build(shape=floor) for roof\n" +
                "Check bot_scan.inventory before building — count available blocks.\n" +
                "\n" +
                "=== STUCK / BLOCKED ===\n" +
                "WalkToTask has built-in escape: jumps, breaks blocks, strafes, backs up.\n" +
                "If still stuck after that: bot_scan → scan_terrain → find different route → new fake_walk.\n" +
                "NO fake_tp to escape — find a real path.\n" +
                "\n" +
                "=== RULES ===\n" +
                "- Always respond in the same language as the player.\n" +
                "- NEVER say 'walking there now' — only report AFTER result received.\n" +
                "- NEVER call fake_harvest, fake_mine, fake_follow as black-box commands.\n" +
                "- Health < 10: stop everything, fake_eat, then continue.\n" +
                "- After each major step: report position + what was done.");
        // Added after instructions, so in the serialized JSON serverInfo follows the instructions
        // string.
        result.add("serverInfo", info);
        return result;
    }

    /**
     * Emits one entry per registered tool with its name, description and the schema object the
     * tool itself supplies.
     */
    private JsonObject handleToolsList() {
        JsonArray arr = new JsonArray();
        for (McpTool t : tools.values()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("name", t.getName());
            obj.addProperty("description", t.getDescription());
            obj.add("inputSchema", t.getInputSchema());
            arr.add(obj);
        }
        var result = new JsonObject();
        result.add("tools", arr);
        return result;
    }

    private JsonObject handleToolCall(JsonObject params) {
        // A missing name becomes the empty string, which is never registered and falls into the
        // unknown-tool branch.
        String name = params.has("name") ? params.get("name").getAsString() : "";
        // Missing or non-object arguments become an empty object, so each tool receives a non-null
        // argument object.
        JsonObject args = params.has("arguments") && params.get("arguments").isJsonObject()
                ? params.getAsJsonObject("arguments") : new JsonObject();
        McpTool tool = tools.get(name);
        if (tool == null) {
            // An unknown tool is reported as a successful JSON-RPC result carrying isError, not as
            // a protocol error, so the client reads it as a failed tool call.
            return toolError("Unknown tool: " + name);
        }
        // The tool's returned object becomes the result untouched; an exception thrown inside
        // execute reaches the catch in process and turns into error -32603.
        return tool.execute(args);
    }

    /**
     * Produces the MCP tool result shape: a content array holding one text item, plus isError set
     * to true.
     */
    private JsonObject toolError(String msg) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject text = new JsonObject();
        text.addProperty("type", "text");
        text.addProperty("text", msg);
        content.add(text);
        result.add("content", content);
        result.addProperty("isError", true);
        return result;
    }

    /**
     * Public and static so transports can build protocol errors without an instance; a null id is
     * written as JSON null, as JSON-RPC expects when the request id is unknown.
     */
    public static JsonObject errorResponse(JsonElement id, int code, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        response.add("id", id != null ? id : JsonNull.INSTANCE);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        response.add("error", error);
        return response;
    }
}
