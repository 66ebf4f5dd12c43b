package net.lorreria;

import com.mojang.logging.LogUtils;

import net.lorreria.config.ModStateConfig;
import net.lorreria.events.BotDamageHandler;
import net.lorreria.events.ChatCommandHandler;
import net.lorreria.events.ClientEventHandler;
import net.lorreria.events.PlayerControlHandler;
import net.lorreria.events.ServerTickHandler;
import net.lorreria.fakeplayer.ModBlockRegistry;
import net.lorreria.mcp.McpServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * LorreRia NeoForge mod entry point.
 *
 * <p>Client-side mod that embeds a Minecraft MCP (Model Context Protocol)
 * server, allowing Claude to inspect and control the game world.
 *
 * <p>On {@code FMLClientSetupEvent} the state config is loaded, the MCP server
 * is created and the client event handlers are registered.
 */
@Mod("lorreria")
public class LorreRiaMod {
    public static final String MOD_ID = "lorreria";
    public static final Logger LOGGER = LogUtils.getLogger();

    private static McpServer mcpServer;

    public LorreRiaMod(IEventBus modEventBus) {
        // Setup is hooked only on the client dist. On a dedicated server nothing is registered,
        // and getMcpServer() stays null.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(this::onClientSetup);
        }
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // Loaded before any handler is registered, so saved state is in place before the first
        // event fires. A missing file leaves every flag at its default.
        ModStateConfig.load();

        // Create the MCP server. Port 25566 matches the URL used by the bridge
        // scripts written next to claude_desktop_config.json. The server is not
        // started here; it waits for the user's consent.
        mcpServer = new McpServer(25566);

        // These go on the game event bus, not the mod bus passed to the constructor.
        NeoForge.EVENT_BUS.addListener(ClientEventHandler::onScreenInit);
        NeoForge.EVENT_BUS.addListener(ClientEventHandler::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(ClientEventHandler::onPlayerLogout);
        NeoForge.EVENT_BUS.addListener(ChatCommandHandler::onChatSend);
        NeoForge.EVENT_BUS.addListener(ChatCommandHandler::onChatReceived);
        NeoForge.EVENT_BUS.addListener(PlayerControlHandler::onClientTick);
        // On a client this only fires for the integrated server.
        NeoForge.EVENT_BUS.addListener(ServerTickHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(BotDamageHandler::onLivingDeath);

        // Deferred to the main thread after this parallel setup event.
        event.enqueueWork(ModBlockRegistry::init);

        LOGGER.info("[LorreRia] Mod initialized. MCP server ready (port 25566, waiting for consent).");
    }

    /** Returns the MCP server created during client setup, or {@code null} before that. */
    public static McpServer getMcpServer() { return mcpServer; }
}
