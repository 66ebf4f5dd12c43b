/*
 * Lets an MCP client make the local player hit the closest living entity in reach. execute hands
 * the search and the attack to the client game thread through mc.submit and waits up to five
 * seconds for the reply text. Every outcome, including errors and timeouts, comes back as a single
 * text item in an MCP content array built by textResult.
 */
package net.lorreria.mcp.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import net.lorreria.mcp.McpTool;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

/**
 * Swings at the nearest living entity within the player's reach, the way a left click does.
 */
public class AttackTool implements McpTool {
    @Override public String getName() { return "attack"; }

    @Override
    public String getDescription() {
        return "Attack the nearest living entity within the player's reach (about 3 blocks) "
             + "with the item in the main hand.";
    }

    @Override
    public JsonObject getInputSchema() {
        // An empty properties object: the tool takes no arguments, and args is never read.
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        schema.add("properties", new JsonObject());
        return schema;
    }

    @Override
    public JsonObject execute(JsonObject args) {
        Minecraft mc = Minecraft.getInstance();
        // Checked before submit so that a call outside a world returns at once. The same check
        // repeats inside the task because the player can leave before it runs.
        if (mc.player == null) return textResult("Error: player not in game.");

        try {
            String reply = mc.submit(() -> {
                LocalPlayer player = mc.player;
                // level is needed for the entity search and gameMode for the attack call, so a
                // missing one gives the same error.
                if (player == null || mc.level == null || mc.gameMode == null)
                    return "Error: player not in game.";
                double reach = player.entityInteractionRange();
                // Reach is measured between entity positions, so a target counts when its feet
                // are within reach of the player's feet.
                LivingEntity target = mc.level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(reach),
                        e -> e != player && !e.isRemoved() && e.getHealth() > 0
                            && player.distanceTo(e) <= reach)
                    .stream()
                    .min(Comparator.comparingDouble(player::distanceTo))
                    .orElse(null);
                // The reply includes the reach value the search used.
                if (target == null) return "Nothing to attack within reach (" + reach + " blocks).";

                double dist = player.distanceTo(target);
                // The same pair of calls as a left click: the attack itself, then the main-hand
                // swing animation.
                mc.gameMode.attack(player, target);
                player.swing(InteractionHand.MAIN_HAND);
                // Rounded to one decimal: a distance of 2.4567 gives round(24.567) = 25, shown as
                // 2.5.
                return "Attacked " + target.getName().getString()
                    + " at " + Math.round(dist * 10.0) / 10.0 + " blocks.";
            }).get(5, TimeUnit.SECONDS);
            return textResult(reply);
        } catch (Exception e) {
            // Any exception from the task, an interruption or the five-second get timeout ends
            // here and is returned as text instead of being thrown.
            return textResult("Error: attack failed (" + e + ").");
        }
    }

    /**
     * Wraps one string in the MCP tool result shape {content:[{type:"text", text}]}.
     */
    private JsonObject textResult(String text) {
        JsonObject result = new JsonObject();
        JsonArray content = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("type", "text"); item.addProperty("text", text);
        content.add(item); result.add("content", content);
        return result;
    }
}
