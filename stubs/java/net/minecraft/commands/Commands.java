// Stand-in for Minecraft's Commands (not the real game): runs a few vanilla commands as their source —
// /say, /setblock, /fill, /give, /summon, /time set, /weather. Coordinates may be ~ or ~n (relative to the source).
package net.minecraft.commands;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Commands {
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        // Any RuntimeException's message becomes the failure text here, including Java's own text
        // for a bad number or a missing argument; the game parses commands with Brigadier and
        // reports its own syntax errors.
        String[] a = (command.startsWith("/") ? command.substring(1) : command).trim().split("\\s+");
        try {
            source.sendSuccess(Component.literal(run(source, a)));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : "Unknown or incomplete command"));
        }
    }

    private String run(CommandSourceStack source, String[] a) {
        ServerLevel level = source.getLevel();
        switch (a[0]) {
            case "say" -> {
                String text = String.join(" ", java.util.Arrays.copyOfRange(a, 1, a.length));
                level.getServer().getPlayerList().broadcastSystemMessage(Component.literal("[" + source.getTextName() + "] " + text), false);
                return "Said " + text;
            }
            case "setblock" -> {
                BlockPos p = pos(source, a, 1);
                level.setBlock(p, block(a[4]), Block.UPDATE_ALL);
                return "Changed the block at " + p.toShortString();
            }
            case "fill" -> {
                BlockState state = block(a[7]);
                int n = 0;
                // This counts every in-range position because this stub's setBlock returns true
                // even for an unchanged block. The game counts only changed blocks and refuses
                // boxes over its volume limit.
                for (BlockPos p : BlockPos.betweenClosed(pos(source, a, 1), pos(source, a, 4))) if (level.setBlock(p, state, Block.UPDATE_ALL)) n++;
                return "Successfully filled " + n + " block(s)";
            }
            case "give" -> {
                ServerPlayer target = player(source, a[1]);
                ResourceLocation id = id(a[2]);
                if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item '" + a[2] + "'");
                Item item = BuiltInRegistries.ITEM.get(id);
                int count = a.length > 3 ? Integer.parseInt(a[3]) : 1;
                target.getInventory().add(new ItemStack(item, count));
                return "Gave " + count + " [" + item.getName().getString() + "] to " + target.getName().getString();
            }
            case "summon" -> {
                ResourceLocation id = id(a[1]);
                if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) throw new IllegalArgumentException("Unknown entity '" + a[1] + "'");
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
                Entity e = type.create(level);
                if (e == null) throw new IllegalArgumentException("Unable to summon entity");
                Entity at = source.getEntity();
                e.setPos(a.length > 4 ? coord(a[2], at == null ? 0 : at.getX()) : at.getX(),
                         a.length > 4 ? coord(a[3], at == null ? 0 : at.getY()) : at.getY(),
                         a.length > 4 ? coord(a[4], at == null ? 0 : at.getZ()) : at.getZ());
                level.addFreshEntity(e);
                return "Summoned new " + e.getName().getString();
            }
            case "time" -> {
                if (!"set".equals(a[1])) throw new IllegalArgumentException("Unknown or incomplete command");
                long t = switch (a[2]) {
                    case "day" -> 1000;
                    case "noon" -> 6000;
                    case "night" -> 13000;
                    case "midnight" -> 18000;
                    default -> Long.parseLong(a[2]);
                };
                level.setDayTime(t);
                return "Set the time to " + t;
            }
            case "weather" -> {
                switch (a[1]) {
                    case "clear" -> level.setWeatherParameters(6000, 0, false, false);
                    case "rain" -> level.setWeatherParameters(0, 6000, true, false);
                    case "thunder" -> level.setWeatherParameters(0, 6000, true, true);
                    default -> throw new IllegalArgumentException("Unknown or incomplete command");
                }
                return "Set the weather to " + a[1];
            }
            default -> throw new IllegalArgumentException("Unknown or incomplete command, see below for error");
        }
    }

    private static ResourceLocation id(String s) {
        ResourceLocation id = ResourceLocation.tryParse(s);
        if (id == null) throw new IllegalArgumentException("Invalid ID '" + s + "'");
        return id;
    }

    private static BlockState block(String s) {
        ResourceLocation id = id(s);
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("Unknown block type '" + s + "'");
        Block b = BuiltInRegistries.BLOCK.get(id);
        return b.defaultBlockState();
    }

    private static ServerPlayer player(CommandSourceStack source, String name) {
        // Both @s and @p mean the source entity here, whereas in the game @p selects the player
        // nearest the source.
        if (name.equals("@s") || name.equals("@p")) {
            if (source.getEntity() instanceof ServerPlayer p) return p;
            throw new IllegalArgumentException("No player was found");
        }
        ServerPlayer p = source.getLevel().getServer().getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No player was found");
        return p;
    }

    /**
     * Here ~ counts from the source entity's block position, or from 0 when there is no entity;
     * the game counts from the source's own position.
     */
    private static BlockPos pos(CommandSourceStack source, String[] a, int i) {
        Entity at = source.getEntity();
        return BlockPos.containing(coord(a[i], at == null ? 0 : at.getBlockX()), coord(a[i + 1], at == null ? 0 : at.getBlockY()),
                coord(a[i + 2], at == null ? 0 : at.getBlockZ()));
    }

    private static double coord(String s, double origin) {
        if (s.startsWith("~")) return origin + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0);
        return Double.parseDouble(s);
    }
}
