// Stand-in for Minecraft's CommandSourceStack (not the real game): who runs a command, where; feedback goes to that player.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.slf4j.LoggerFactory;

public class CommandSourceStack {
    private final Entity entity;
    private final ServerLevel level;
    private final String name;

    public CommandSourceStack(Entity entity, ServerLevel level, String name) {
        this.entity = entity;
        this.level = level;
        this.name = name;
    }

    public Entity getEntity() { return entity; }
    public ServerLevel getLevel() { return level; }
    public String getTextName() { return name; }

    public void sendSuccess(Component message) { tell(message); }
    /**
     * Failure text is sent unstyled here, unlike Minecraft, which colours it red.
     */
    public void sendFailure(Component message) { tell(message); }

    private void tell(Component message) {
        LoggerFactory.getLogger("Server").info("[{}: {}]", name, message.getString());
        if (entity instanceof Player p) p.sendSystemMessage(message);
    }
}
