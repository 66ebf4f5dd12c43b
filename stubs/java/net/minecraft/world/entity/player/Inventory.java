// Stand-in for Minecraft's Inventory (not the real game): 36 main slots (0-8 the hotbar), 4 armor (36 feet .. 39 head),
// 1 offhand (40); adding merges into stacks of the same item first.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = slots(36);
    public final List<ItemStack> armor = slots(4);
    public final List<ItemStack> offhand = slots(1);
    public int selected;

    private static List<ItemStack> slots(int n) { return Collections.synchronizedList(new ArrayList<>(Collections.nCopies(n, ItemStack.EMPTY))); }

    public int getContainerSize() { return 41; }

    private List<ItemStack> part(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private int index(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : 0; }

    public ItemStack getItem(int slot) { return slot < 0 || slot > 40 ? ItemStack.EMPTY : part(slot).get(index(slot)); }
    public void setItem(int slot, ItemStack stack) { part(slot).set(index(slot), stack); }
    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    /** Moves as much of the stack as fits; true if anything was taken. The given stack shrinks by that much. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (ItemStack s : items) {
            if (!s.isEmpty() && s.getItem() == stack.getItem() && s.getCount() < s.getMaxStackSize()) {
                int k = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(k);
                stack.shrink(k);
                if (stack.isEmpty()) return true;
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, stack.split(stack.getMaxStackSize()));
        }
        return stack.getCount() < before;
    }
}
