// Stand-in for Minecraft's ItemStack (not the real game): an item and a count, saved as {id, count}.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }
    public int getMaxStackSize() { return getItem().getMaxStackSize(); }
    public boolean is(Item i) { return getItem() == i; }
    public MutableComponent getHoverName() { return getItem().getName(); }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }

    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack part = k <= 0 ? EMPTY : new ItemStack(item, k);
        shrink(k);
        return part;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        // Only the food component is known here, and it is read from the item; any other type
        // gives null, unlike Minecraft, which reads the stack's own components.
        return type == DataComponents.FOOD ? (T) getItem().food() : null;
    }

    /**
     * Only id and count are written, so an empty stack saves as air with count 0, unlike
     * Minecraft, which also writes components and throws on an empty stack.
     */
    public Tag save(RegistryAccess registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        return tag;
    }

    public static Optional<ItemStack> parse(RegistryAccess registries, Tag tag) {
        if (!(tag instanceof CompoundTag c)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(c.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return Optional.empty();
        return Optional.of(new ItemStack(BuiltInRegistries.ITEM.get(id), c.getInt("count")));
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
