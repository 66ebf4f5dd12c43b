// Stand-in for Minecraft's ArmorItem (not the real game).
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final EquipmentSlot slot;

    public ArmorItem(EquipmentSlot slot) {
        super(1, 1f, null);
        this.slot = slot;
    }

    public EquipmentSlot getEquipmentSlot() { return slot; }
}
