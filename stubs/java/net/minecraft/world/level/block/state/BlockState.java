// Stand-in for Minecraft's BlockState (not the real game): a block and its one toggle (a lever's power, a door's opening).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final boolean toggled;

    public BlockState(Block block, boolean toggled) {
        this.block = block;
        this.toggled = toggled;
    }

    public Block getBlock() { return block; }
    public boolean toggled() { return toggled; }
    public boolean isAir() { return block.kind() == Block.Kind.AIR; }
    public boolean liquid() { return block.kind() == Block.Kind.LIQUID; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return block.hasTag(tag); }

    public float getDestroySpeed(Level level, BlockPos pos) { return block.destroySpeed(); }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return switch (block.kind()) {
            case SOLID -> VoxelShape.BLOCK;
            // An open door collides with nothing and a closed one as a full cube, while
            // Minecraft's door is a thin panel either way.
            case DOOR -> toggled ? VoxelShape.EMPTY : VoxelShape.BLOCK;
            default -> VoxelShape.EMPTY;
        };
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override public String toString() { return block + (toggled ? "[on]" : ""); }
}
