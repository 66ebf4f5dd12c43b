/*
 * Intercepts the local player's own chat to grant or revoke bot access by nick, and parses
 * incoming chat lines of the form "<name> text" to run "!бот" commands for senders who hold
 * access. Both paths do nothing unless McpAccessManager.isEnabled() is true. Status and stop act
 * on BotTaskManager directly. A walk command hands off to the integrated server thread, which
 * looks up the ground height and installs a WalkToTask. All feedback is shown only to the local
 * player as system messages.
 */
package net.lorreria.events;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.lorreria.fakeplayer.tasks.WalkToTask;
import net.lorreria.mcp.McpAccessManager;
import net.lorreria.mcp.PermissionManager;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Handles both outgoing (access grants) and incoming (!бот commands) chat.
 *
 * Outgoing (ClientChatEvent):
 *   "выдай доступ <nick>" — grants MCP access, never sent to server.
 *   "забери доступ <nick>" — revokes.
 *
 * Incoming (ClientChatReceivedEvent):
 *   "!бот статус"  — bot status
 *   "!бот стоп"    — cancel task
 *   "!бот иди X Z" — walk to coordinates
 */
public class ChatCommandHandler {

    /**
     * Both prefixes end in a space and the message is trimmed first, so a bare "выдай доступ" with
     * no nick does not match and goes to the server as ordinary chat.
     */
    private static final String CMD_GRANT  = "выдай доступ ";
    private static final String CMD_REVOKE = "забери доступ ";

    // Typical vanilla format: <playername> message
    private static final Pattern CHAT_SENDER = Pattern.compile("^<([^>]+)>\\s+(.+)$");

    // ---------- OUTGOING --------------------------------------------------------

    public static void onChatSend(ClientChatEvent event) {
        // While access is disabled, both commands pass through to the server as normal chat text.
        if (!McpAccessManager.isEnabled()) return;
        String msg = event.getMessage().trim();
        Minecraft mc = Minecraft.getInstance();
        // With no local player there is nowhere to show feedback, so the message is left
        // untouched.
        if (mc.player == null) return;

        if (msg.startsWith(CMD_GRANT)) {
            String nick = msg.substring(CMD_GRANT.length()).trim();
            if (!nick.isEmpty()) {
                PermissionManager.grant(nick);
                mc.player.sendSystemMessage(
                    Component.translatable("lorreria.chat.access_granted", nick));
            }
            // Cancelling the event keeps the command off the server. Other outgoing chat is never
            // cancelled.
            event.setCanceled(true);
            return;
        }

        if (msg.startsWith(CMD_REVOKE)) {
            String nick = msg.substring(CMD_REVOKE.length()).trim();
            if (!nick.isEmpty()) {
                PermissionManager.revoke(nick);
                mc.player.sendSystemMessage(
                    Component.translatable("lorreria.chat.access_revoked", nick));
            }
            event.setCanceled(true);
        }
    }

    // ---------- INCOMING --------------------------------------------------------

    public static void onChatReceived(ClientChatReceivedEvent event) {
        if (!McpAccessManager.isEnabled()) return;

        // getString flattens the component to its visible text, so only the plain text counts. A
        // line with anything before "<" fails the anchored pattern and is ignored.
        String plain = event.getMessage().getString();
        Matcher m = CHAT_SENDER.matcher(plain);
        // matches() needs the whole line to fit. For example, "<Steve>   !бот стоп" gives sender
        // "Steve" and content "!бот стоп".
        if (!m.matches()) return;

        String sender  = m.group(1).trim();
        String content = m.group(2).trim();

        if (!content.startsWith("!бот")) return;
        // Access is looked up by the sender name exactly as it appears in chat. Senders without
        // access are ignored silently.
        if (!PermissionManager.hasAccess(sender)) return;

        // The prefix is cut off and the rest is lowercased, so "!бот ИДИ 100 -20" becomes "иди 100
        // -20". This lets commands match regardless of case.
        String cmd = content.substring("!бот".length()).trim().toLowerCase();
        Minecraft mc = Minecraft.getInstance();

        switch (cmd) {
            case "статус", "status" -> {
                FakePlayer bot = FakePlayerManager.getBot();
                String botStatus;
                // A bot that is missing or already removed is reported as idle instead of giving a
                // position.
                if (bot == null || bot.isRemoved()) {
                    botStatus = Component.translatable("lorreria.chat.bot_idle").getString();
                } else {
                    String taskStatus = BotTaskManager.isBusy()
                        ? BotTaskManager.getStatus()
                        : Component.translatable("lorreria.chat.task_idle").getString();
                    // The translated bot_pos text is the format pattern. It receives X, Y and Z as
                    // doubles, then the task status string.
                    botStatus = String.format(
                        Component.translatable("lorreria.chat.bot_pos").getString(),
                        bot.getX(), bot.getY(), bot.getZ(), taskStatus);
                }
                if (mc.player != null) {
                    mc.player.sendSystemMessage(
                        Component.translatable("lorreria.chat.bot_status", sender, botStatus));
                }
            }

            case "стоп", "stop" -> {
                // The task is cancelled even when none is running, and the stop message is still
                // shown.
                BotTaskManager.cancelTask();
                if (mc.player != null) {
                    mc.player.sendSystemMessage(
                        Component.translatable("lorreria.chat.task_stopped", sender));
                }
            }

            default -> {
                if (cmd.startsWith("иди ") || cmd.startsWith("walk ")) {
                    // "иди 100.5 -20" splits into ["иди", "100.5", "-20"]. Extra tokens after the
                    // second number are ignored, and fewer than three tokens or a non-number does
                    // nothing.
                    String[] parts = cmd.split("\\s+");
                    if (parts.length >= 3) {
                        try {
                            double tx = Double.parseDouble(parts[1]);
                            double tz = Double.parseDouble(parts[2]);
                            // The command only runs when an integrated server exists. Otherwise it
                            // is dropped without a message.
                            if (mc.getSingleplayerServer() != null) {
                                // The bot and its level live on the server, so the work is queued
                                // onto the server thread. The bot is fetched again there because
                                // it may be gone by the time the task runs.
                                mc.getSingleplayerServer().execute(() -> {
                                    FakePlayer bot = FakePlayerManager.getBot();
                                    if (bot == null || bot.isRemoved()) return;
                                    // Y is the top motion-blocking block, ignoring leaves, in the
                                    // column at the floored X and Z, so the target lies on the
                                    // surface.
                                    double ty = ((ServerLevel) bot.level())
                                        .getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int)Math.floor(tx), (int)Math.floor(tz));
                                    BotTaskManager.setTask(new WalkToTask(tx, ty, tz));
                                });
                                // The confirmation is sent right after scheduling, before the task
                                // is actually set. The coordinates are cast to int for display,
                                // which rounds toward zero.
                                if (mc.player != null) {
                                    mc.player.sendSystemMessage(
                                        Component.translatable("lorreria.chat.walking",
                                            String.valueOf((int)tx),
                                            String.valueOf((int)tz),
                                            sender));
                                }
                            }
                        } catch (NumberFormatException ignored) {}
                    }
                }
            }
        }
    }
}
