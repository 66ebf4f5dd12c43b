// Stand-in for Minecraft's BlockPlaceContext (not the real game).
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public record BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {}
