// Stand-in for Minecraft's Block (not the real game): a kind (air, solid, liquid, plant, lever, door),
// a destroy speed and tags. A lever or a door toggles when used; other blocks pass.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class Block {
    public static final int UPDATE_ALL = 3;

    public enum Kind { AIR, SOLID, LIQUID, PLANT, LEVER, DOOR }

    private final Kind kind;
    private final float destroySpeed;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState, toggledState;

    @SafeVarargs
    public Block(Kind kind, float destroySpeed, TagKey<Block>... tags) {
        this.kind = kind;
        this.destroySpeed = destroySpeed;
        this.tags = Set.of(tags);
        this.defaultState = new BlockState(this, false);
        this.toggledState = new BlockState(this, true);
    }

    public Kind kind() { return kind; }
    public float destroySpeed() { return destroySpeed; }
    public boolean hasTag(TagKey<Block> tag) { return tags.contains(tag); }

    public BlockState defaultBlockState() { return defaultState; }
    public BlockState stateWith(boolean toggled) { return toggled ? toggledState : defaultState; }
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultState; }

    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Minecraft's plain Block passes here; this stub lets the lever and door kinds flip their
        // one toggle themselves, with no sound.
        if (kind != Kind.LEVER && kind != Kind.DOOR) return InteractionResult.PASS;
        level.setBlock(pos, stateWith(!state.toggled()), UPDATE_ALL);
        return InteractionResult.SUCCESS;
    }

    public Item asItem() { return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this)); }

    public MutableComponent getName() { return Component.literal(Item.displayName(BuiltInRegistries.BLOCK.getKey(this).getPath())); }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
