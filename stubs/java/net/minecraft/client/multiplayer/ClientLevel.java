// Stand-in for Minecraft's ClientLevel (not the real game): the client's view of the integrated server's world,
// in which the local player stands for its server-side player.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel world;
    private final Minecraft minecraft;

    public ClientLevel(Minecraft minecraft, ServerLevel world) {
        this.minecraft = minecraft;
        this.world = world;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return world.getBlockState(pos); }
    /**
     * Block changes are dropped and report false here, unlike Minecraft's ClientLevel, which
     * applies them to its own copy of the chunks.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { return false; }
    @Override public boolean addFreshEntity(Entity entity) { return false; }
    @Override public MinecraftServer getServer() { return null; }
    @Override public long getDayTime() { return world.getDayTime(); }
    @Override public boolean isRaining() { return world.isRaining(); }
    @Override public boolean isThundering() { return world.isThundering(); }

    @Override
    public List<Entity> entities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : world.entities()) {
            if (minecraft.player != null && e == minecraft.player.serverPlayer()) out.add(minecraft.player);
            else out.add(e);
        }
        return out;
    }
}
