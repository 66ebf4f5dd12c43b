/*
 * Exposes the fake_come tool, which sends the bot to a player's position. On the integrated server
 * thread it picks either the named player or the first listed player that is not the bot, reads
 * that player's coordinates once and sets a WalkToTask to them. The bot therefore heads to where
 * the player stood at call time and does not follow later movement. The caller waits up to 5
 * seconds on a CompletableFuture, and wrap packs the JSON result as text.
 */
package net.lorreria.mcp.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.fakeplayer.tasks.WalkToTask;
import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Инструмент: fake_come
 * Описание: Отправляет бота к текущей позиции реального игрока.
 * Параметры: player (опционально — имя игрока, по умолчанию — первый игрок не бот)
 *
 * Псевдоним fake_walk, но без необходимости явно указывать координаты.
 */
public class FakeComeTool implements McpTool {

    /**
     * Shared serializer, used only by wrap.
     */
    private static final Gson GSON = new Gson();

    @Override
    public String getName() {
        return "fake_come";
    }

    @Override
    public String getDescription() {
        return "Walk the bot to the real player's current position. " +
               "Shortcut for fake_walk — no need to specify coordinates. " +
               "player: optional player name (default = first player in the world).";
    }

    @Override
    public JsonObject getInputSchema() {
        JsonObject props = new JsonObject();
        JsonObject player = new JsonObject();
        player.addProperty("type", "string");
        player.addProperty("description", "Target player name (optional, defaults to the first human player)");
        props.add("player", player);

        // The schema has no required array, so player is optional.
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", props);
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        // A missing player gives null; a blank string is later treated the same way.
        String targetName = args.has("player") ? args.get("player").getAsString() : null;

        Minecraft mc = Minecraft.getInstance();
        IntegratedServer singleplayerServer = mc.getSingleplayerServer();
        // Without an integrated server there is no player list to search, so the tool returns an
        // error before scheduling anything.
        if (singleplayerServer == null) {
            return wrap(FakePlayerManager.error("Not in singleplayer world"));
        }

        CompletableFuture<JsonObject> future = new CompletableFuture<>();

        // The player list and the bot are read inside this lambda on the server thread, and each
        // branch completes the future before returning.
        singleplayerServer.execute(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            if (bot == null || bot.isRemoved()) {
                future.complete(FakePlayerManager.error("Bot not spawned"));
                return;
            }

            var players = singleplayerServer.getPlayerList().getPlayers();
            ServerPlayer target = null;

            // With no usable name, the first player in list order that is not the bot instance is
            // chosen, compared by reference. An empty list, or one holding only the bot, leads to
            // the error below.
            if (targetName == null || targetName.isBlank()) {
                // Берём первого игрока, который не бот
                for (ServerPlayer p : players) {
                    if (p != bot) {
                        target = p;
                        break;
                    }
                }
                if (target == null) {
                    future.complete(FakePlayerManager.error("No human players found in world"));
                    return;
                }
            } else {
                // Looks the player up by name; a null result becomes an error that names the
                // player.
                target = singleplayerServer.getPlayerList().getPlayerByName(targetName);
                if (target == null) {
                    future.complete(FakePlayerManager.error("Player '" + targetName + "' not found"));
                    return;
                }
            }

            // The coordinates are copied here once and passed to WalkToTask as exact doubles.
            double tx = target.getX();
            double ty = target.getY();
            double tz = target.getZ();

            BotTaskManager.setTask(new WalkToTask(tx, ty, tz));
            // %.0f rounds only the numbers shown in the message, so an x of 12.6 is reported as 13
            // while the task still gets 12.6.
            future.complete(FakePlayerManager.ok(
                    String.format("Walking to %s at (%.0f %.0f %.0f)",
                            target.getName().getString(), tx, ty, tz)));
        });

        try {
            // This tool waits 5 seconds rather than 10, and failures get an "Error: " prefix.
            return wrap(future.get(5, TimeUnit.SECONDS));
        } catch (Exception e) {
            return wrap(FakePlayerManager.error("Error: " + e.getMessage()));
        }
    }

    /**
     * Wraps the result as a "content" array holding a single "text" item whose text is the
     * serialized JSON of r.
     */
    private JsonObject wrap(JsonObject r) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("type", "text");
        item.addProperty("text", GSON.toJson(r));
        content.add(item);
        result.add("content", content);
        return result;
    }
}
