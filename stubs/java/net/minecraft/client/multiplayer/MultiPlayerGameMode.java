// Stand-in for Minecraft's MultiPlayerGameMode (not the real game): the local player's attacks and item use,
// carried out by its player on the integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final MinecraftServer server;

    public MultiPlayerGameMode(MinecraftServer server) { this.server = server; }

    public void attack(Player player, Entity target) {
        Player actor = player instanceof LocalPlayer lp ? lp.serverPlayer() : player;
        server.execute(() -> actor.attack(target));
    }

    /** Answers at once, as the client predicts; the server player really uses the item. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        Player actor = player instanceof LocalPlayer lp ? lp.serverPlayer() : player;
        InteractionResult predicted = player.getItemInHand(hand).get(net.minecraft.core.component.DataComponents.FOOD) == null
                ? InteractionResult.PASS
                : player.getFoodData().needsFood() ? InteractionResult.CONSUME : InteractionResult.FAIL;
        server.execute(() -> actor.getItemInHand(hand).getItem().use(actor, hand));
        return predicted;
    }
}
