/*
 * Controls a single fake-player bot inside the integrated singleplayer or LAN-hosted server,
 * exposing spawn, remove, movement, chat, digging, attacking and status as calls that each return
 * a JSON object built by ok or error. Every public command wraps its body in runOnServer, which
 * queues it on the server thread and makes the calling thread wait up to ten seconds for the
 * result. The bot lives in one static volatile field that spawn sets and remove or the bot's death
 * path clears, and every command begins by testing isSpawned. Spawning sends tab-list, add-entity
 * and entity-data packets to each connected player so their clients render the bot.
 */
package net.lorreria.fakeplayer;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.slf4j.Logger;

/**
 * Spawns, manages, and controls a single FakePlayer bot.
 * All entity operations run on the server thread via server.execute().
 */
public final class FakePlayerManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Written only inside server-thread tasks; volatile lets getBot callers on other threads see
     * the latest reference.
     */
    private static volatile FakePlayer bot = null;

    private FakePlayerManager() {}

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    public static boolean isSpawned() {
        // A removed entity still referenced here counts as not spawned, so a kill that bypasses
        // onBotDied still allows a fresh spawn.
        return bot != null && !bot.isRemoved();
    }

    public static FakePlayer getBot() { return bot; }

    /** Drops the bot's tab-list entry for every connected player, on removal and on death. */
    static void removeFromTabList(FakePlayer bot) {
        ClientboundPlayerInfoRemovePacket infoRemove = new ClientboundPlayerInfoRemovePacket(List.of(bot.getGameProfile().getId()));
        for (ServerPlayer realPlayer : bot.level().getServer().getPlayerList().getPlayers()) realPlayer.connection.send(infoRemove);
    }

    /** Called by ClaudeBotPlayer when its HP hits zero. */
    public static void onBotDied() { bot = null; }

    // -------------------------------------------------------------------------
    // Spawn / remove
    // -------------------------------------------------------------------------

    public static JsonObject spawn(String username) {
        return runOnServer(server -> {
            if (isSpawned()) {
                return error("Bot is already spawned. Call fake_remove first.");
            }

            ServerLevel level = server.overworld();
            // Name-based UUID from "ClaudeBot:" plus the username, so spawning "Alex" twice yields
            // the same UUID and the same player identity each time.
            UUID uuid = UUID.nameUUIDFromBytes(("ClaudeBot:" + username).getBytes(StandardCharsets.UTF_8));
            GameProfile profile = new GameProfile(uuid, username);

            bot = new ClaudeBotPlayer(level, profile);

            // set initial position next to the local player
            Minecraft mc = Minecraft.getInstance();
            // Uses the client's own player as the anchor two blocks along +X; with no local player
            // the bot lands at column 0, 0.
            double x = mc.player != null ? mc.player.getX() + 2 : 0;
            double z = mc.player != null ? mc.player.getZ() : 0;
            // find safe Y via heightmap
            double y = groundY(level, x, z);
            // Yaw and pitch start at zero, facing south with a level view.
            bot.moveTo(x, y, z, 0f, 0f);
            // Survival mode so the bot acts as a regular player: takes damage,
            // can be attacked, can't fly.
            bot.setGameMode(GameType.SURVIVAL);
            // Abilities are forced off explicitly and then pushed with onUpdateAbilities so the
            // flags match survival mode.
            bot.getAbilities().flying = false;
            bot.getAbilities().mayfly = false;
            bot.getAbilities().instabuild = false;
            bot.getAbilities().invulnerable = false;
            bot.setNoGravity(false);
            bot.onUpdateAbilities();

            // Added to the level before loading the inventory so items go onto a live entity.
            level.addFreshEntity(bot);

            // Restore saved inventory.
            BotInventoryPersist.load(bot, server);

            // Broadcast to all connected players so everyone can see the fake player
            ClientboundPlayerInfoUpdatePacket infoPacket =
                    ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(bot));
            // The packets are built after the entity is added so they carry its assigned entity ID
            // and final position.
            ClientboundAddEntityPacket spawnPacket = new ClientboundAddEntityPacket(bot, 0, bot.blockPosition());
            ClientboundSetEntityDataPacket metaPacket =
                    new ClientboundSetEntityDataPacket(bot.getId(),
                            bot.getEntityData().getNonDefaultValues() != null
                                    ? bot.getEntityData().getNonDefaultValues() : List.of());

            // Order matters per client: the player-info entry must arrive before the add-entity
            // packet, or the client has no profile to render the player with.
            for (ServerPlayer realPlayer : server.getPlayerList().getPlayers()) {
                realPlayer.connection.send(infoPacket);
                realPlayer.connection.send(spawnPacket);
                if (metaPacket != null) realPlayer.connection.send(metaPacket);
            }

            LOGGER.info("[LorreRia] FakePlayer '{}' spawned at {}/{}/{}", username, (int)x, (int)y, (int)z);
            return ok("Bot '" + username + "' spawned at " + (int)x + " " + (int)y + " " + (int)z);
        });
    }

    public static JsonObject remove() {
        return runOnServer(server -> {
            if (!isSpawned()) return error("Bot is not spawned.");
            // Saved before removal so the next spawn can restore the same inventory through
            // BotInventoryPersist.load.
            BotInventoryPersist.save(bot, server);
            // This removes the bot without the death path, so no message is sent; its task is
            // cancelled and its tab-list entry dropped.
            BotTaskManager.cancelTask();
            removeFromTabList(bot);
            // DISCARDED rather than KILLED, so this path differs from the death path in
            // ClaudeBotPlayer.hurt.
            bot.remove(Entity.RemovalReason.DISCARDED);
            // Clearing the field is what makes isSpawned false immediately, before the entity's
            // removal propagates.
            bot = null;
            return ok("Bot removed.");
        });
    }

    // -------------------------------------------------------------------------
    // Movement
    // -------------------------------------------------------------------------

    public static JsonObject teleport(double x, double y, double z) {
        return runOnServer(server -> {
            if (!isSpawned()) return error("Bot is not spawned.");
            ServerLevel level = (ServerLevel) bot.level();
            // If y == -1, auto-detect ground height
            double groundedY = (y == -1) ? groundY(level, x, z) : y;
            bot.teleportTo(x, groundedY, z);
            return ok("Teleported to " + x + " " + (int)groundedY + " " + z);
        });
    }

    /**
     * The coordinates are floored, so x = -0.5 selects column -1, the one the bot stands in. The
     * heightmap ignores leaves and gives the first free Y above the top blocking block.
     */
    private static double groundY(ServerLevel level, double x, double z) {
        return level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
    }

    public static JsonObject look(float yaw, float pitch) {
        return runOnServer(server -> {
            if (!isSpawned()) return error("Bot is not spawned.");
            // Both current and previous rotations are set so interpolation has nothing to blend
            // and the turn shows at once.
            bot.setYRot(yaw);
            bot.setXRot(pitch);
            bot.yRotO = yaw;
            bot.xRotO = pitch;
            return ok("Looking yaw=" + yaw + " pitch=" + pitch);
        });
    }

    // -------------------------------------------------------------------------
    // Interaction
    // -------------------------------------------------------------------------

    public static JsonObject chat(String message) {
        return runOnServer(server -> {
            if (!isSpawned()) return error("Bot is not spawned.");
            String botName = bot.getName().getString();
            // A leading slash selects command execution with the bot as the source; anything else
            // becomes a chat line formatted like a player message.
            if (message.startsWith("/")) {
                // Run as the bot so per-player commands resolve
                server.getCommands().performPrefixedCommand(bot.createCommandSourceStack(), message);
            } else {
                server.getPlayerList().broadcastSystemMessage(
                        Component.literal("<" + botName + "> " + message), false);
            }
            return ok("Bot said: " + message);
        });
    }

    public static JsonObject dig(int x, int y, int z) {
        return runOnServer(server -> {
            if (!isSpawned()) return error("Bot is not spawned.");
            ServerLevel level = (ServerLevel) bot.level();
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            // Air is rejected up front so the reply can say nothing was there instead of reporting
            // a dig.
            if (state.isAir()) return error("No block at " + x + " " + y + " " + z);
            String name = state.getBlock().getName().getString();
            // The true flag drops the block's items, and passing the bot records it as the
            // breaker.
            level.destroyBlock(pos, true, bot);
            return ok("Dug " + name + " at " + x + " " + y + " " + z);
        });
    }

    public static JsonObject attack(double range) {
        return runOnServer(server -> {
            if (!isSpawned()) return error("Bot is not spawned.");
            // The cube extends range blocks in every axis from the bot and excludes the bot
            // itself; a range of 3 gives a 6-block-wide box.
            List<Entity> nearby = bot.level().getEntities(bot,
                    new AABB(bot.getX() - range, bot.getY() - range, bot.getZ() - range,
                             bot.getX() + range, bot.getY() + range, bot.getZ() + range));
            if (nearby.isEmpty()) return error("No entities in range " + range);
            // Takes whichever entity the level returns first, not necessarily the closest one.
            Entity target = nearby.get(0);
            bot.swing(InteractionHand.MAIN_HAND);
            bot.attack(target);
            return ok("Attacked " + target.getName().getString());
        });
    }

    // -------------------------------------------------------------------------
    // Status
    // -------------------------------------------------------------------------

    public static JsonObject status() {
        return runOnServer(server -> {
            if (!isSpawned()) {
                JsonObject o = new JsonObject();
                o.addProperty("spawned", false);
                return o;
            }
            JsonObject o = new JsonObject();
            o.addProperty("spawned", true);
            o.addProperty("name", bot.getName().getString());
            // Rounds to two decimals: 12.3456 becomes 1234.56, rounds to 1235, then 12.35.
            o.addProperty("x",   Math.round(bot.getX() * 100.0) / 100.0);
            o.addProperty("y",   Math.round(bot.getY() * 100.0) / 100.0);
            o.addProperty("z",   Math.round(bot.getZ() * 100.0) / 100.0);
            o.addProperty("health", bot.getHealth());
            o.addProperty("yaw",  bot.getYRot());
            o.addProperty("pitch", bot.getXRot());
            return o;
        });
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    @FunctionalInterface
    private interface ServerTask { JsonObject run(MinecraftServer server) throws Exception; }

    /**
     * Blocks the calling thread until the server thread finishes the task or ten seconds pass, and
     * converts any failure into an error object so callers always receive JSON.
     */
    private static JsonObject runOnServer(ServerTask task) {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer singleplayerServer = mc.getSingleplayerServer();
        // Null when no integrated server runs, such as on the title screen or a remote server.
        if (singleplayerServer == null) {
            return error("Not in a singleplayer / LAN-hosted world.");
        }
        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        // All entity and world access happens inside this runnable, which runs on the server
        // thread.
        singleplayerServer.execute(() -> {
            try {
                future.complete(task.run(singleplayerServer));
            } catch (Exception e) {
                LOGGER.error("[LorreRia FakePlayer] {}", e.getMessage(), e);
                // Exceptions inside the task complete the future with an error object instead of
                // failing it, so the waiting thread still receives JSON.
                future.complete(error(e.getMessage()));
            }
        });
        try {
            // On timeout the task remains queued and may still run later, even though the caller
            // already got an error.
            return future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            return error("Timeout or error: " + e.getMessage());
        }
    }

    /**
     * Success objects carry ok=true and message, errors carry ok=false and error, so callers
     * branch on the ok field.
     */
    public static JsonObject ok(String msg) {
        JsonObject o = new JsonObject(); o.addProperty("ok", true);  o.addProperty("message", msg); return o;
    }
    public static JsonObject error(String msg) {
        JsonObject o = new JsonObject(); o.addProperty("ok", false); o.addProperty("error", msg);   return o;
    }
}
