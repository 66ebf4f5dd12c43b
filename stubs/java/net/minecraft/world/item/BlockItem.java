// Stand-in for Minecraft's BlockItem (not the real game).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        super(64, 1f, null);
        this.block = block;
    }

    public Block getBlock() { return block; }
}
