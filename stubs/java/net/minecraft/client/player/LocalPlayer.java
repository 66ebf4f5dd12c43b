// Stand-in for Minecraft's LocalPlayer (not the real game): each client tick its Input drives its travel, and its
// position goes to its player on the integrated server; inventory, hunger and health are that player's.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input;
    public final ClientPacketListener connection;
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
        this.serverPlayer = serverPlayer;
        this.inventory = serverPlayer.getInventory();
        this.foodData = serverPlayer.getFoodData();
        this.input = new KeyboardInput(minecraft.options);
        moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
    }

    public ServerPlayer serverPlayer() { return serverPlayer; }

    @Override public float getHealth() { return serverPlayer.getHealth(); }

    /** Shown in the chat, as the game's own feedback is. */
    @Override public void sendSystemMessage(Component message) { minecraft.showChat(message); }

    @Override public void swing(InteractionHand hand) {}

    @Override
    public void tick() {
        input.tick(isCrouching(), 0.3f);
        setShiftKeyDown(input.shiftKeyDown);
        if (!input.hasForwardImpulse()) setSprinting(false);
        if (input.jumping && onGround()) jumpFromGround();
        travel(new Vec3(input.leftImpulse, input.jumping ? 1 : 0, input.forwardImpulse));
        serverPlayer.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        serverPlayer.setSprinting(isSprinting());
    }
}
