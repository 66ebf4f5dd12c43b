/*
 * Decides whether the bot can run by checking for an integrated server in the Minecraft client:
 * one is present in singleplayer and when hosting LAN, absent when connected to a remote server.
 * getServerType names these cases and getUnavailableReason gives the Russian-language message
 * shown when the bot is unavailable.
 */
package net.lorreria.mcp;

import net.minecraft.client.Minecraft;

public final class ServerVerification {

    private ServerVerification() {}

    public static boolean isBotAvailable() {
        Minecraft mc = Minecraft.getInstance();
        return mc.getSingleplayerServer() != null; // integrated server (singleplayer or LAN host)
    }

    public static String getServerType() {
        Minecraft mc = Minecraft.getInstance();
        // No integrated server at all also covers being in the menus with no world loaded, which
        // is reported as dedicated too.
        if (mc.getSingleplayerServer() == null) return "dedicated";
        // Published to LAN
        if (mc.getSingleplayerServer().isPublished()) return "lan_host";
        return "singleplayer";
    }

    public static String getUnavailableReason() {
        return "Бот недоступен: вы подключены к выделенному серверу. " +
               "Бот работает только в одиночной игре или при хостинге LAN-сервера.";
    }
}
