/*
 * Saves the bot's non-empty inventory slots and its selected hotbar index to one NBT file in the
 * game directory, and loads them back. Each entry stores a slot index and an item serialized with
 * the server's registry access, which is why both methods need the server. Both methods catch
 * every exception and only log it, so a failed save or load leaves the game running.
 */
package net.lorreria.fakeplayer;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.slf4j.Logger;

/**
 * Saves and loads ClaudeBot's inventory to disk (gamedir/claudebot-inventory.nbt).
 * Uses vanilla NBT via NbtIo.
 */
public final class BotInventoryPersist {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * There is a single file for the whole game directory, shared by every world.
     */
    private static final Path SAVE_FILE =
            FMLPaths.GAMEDIR.get().resolve("claudebot-inventory.nbt");

    private BotInventoryPersist() {}

    public static void save(FakePlayer bot, MinecraftServer server) {
        try {
            CompoundTag root = new CompoundTag();
            ListTag list = new ListTag();

            Inventory inv = bot.getInventory();
            // Every container index is walked. Empty slots are skipped, so the file lists only
            // occupied slots.
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack stack = inv.getItem(i);
                if (!stack.isEmpty()) {
                    CompoundTag entry = new CompoundTag();
                    entry.putInt("slot", i);
                    // Serializing an item requires the server's registry access.
                    entry.put("item", stack.save(server.registryAccess()));
                    list.add(entry);
                }
            }

            root.put("inventory", list);
            root.putInt("selectedSlot", inv.selected);

            NbtIo.write(root, SAVE_FILE);
            LOGGER.debug("[LorreRia] Bot inventory saved ({} slots)", list.size());
        } catch (Exception e) {
            LOGGER.error("[LorreRia] Failed to save bot inventory: {}", e.getMessage());
        }
    }

    public static void load(FakePlayer bot, MinecraftServer server) {
        // With no file, the inventory is left exactly as it is.
        if (!Files.exists(SAVE_FILE)) return;

        try {
            CompoundTag root = NbtIo.read(SAVE_FILE);
            if (root == null) return;

            // If the key is missing or of another type, the list comes back empty and no items are
            // loaded.
            ListTag list = root.getList("inventory", Tag.TAG_COMPOUND);
            Inventory inv = bot.getInventory();

            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                int slot = entry.getInt("slot");
                // An item that fails to parse becomes EMPTY and is skipped.
                ItemStack stack = ItemStack.parse(server.registryAccess(), entry.getCompound("item"))
                        .orElse(ItemStack.EMPTY);
                // Out-of-range slots are ignored. Slots that are absent from the file keep
                // whatever the inventory already holds.
                if (!stack.isEmpty() && slot >= 0 && slot < inv.getContainerSize()) {
                    inv.setItem(slot, stack);
                }
            }

            if (root.contains("selectedSlot")) {
                inv.selected = root.getInt("selectedSlot");
            }

            // The logged count is the number of entries in the file, not the number of slots
            // actually filled.
            LOGGER.info("[LorreRia] Bot inventory loaded ({} slots)", list.size());
        } catch (Exception e) {
            LOGGER.error("[LorreRia] Failed to load bot inventory: {}", e.getMessage());
        }
    }
}
