/*
 * Drives a bot across water to a horizontal destination. It runs a state machine that advances one
 * state per tick call: it makes sure a boat item is available, felling a tree and crafting when
 * needed, then walks to a dry shore column, spawns a boat entity in nearby water, mounts it,
 * pushes it toward the target and finally discards it. tick dispatches on state, and every handler
 * returns false unless it has just moved to FAIL or DONE, so the caller keeps ticking until one of
 * those is reached. subTask is shared by the harvesting and shore-walking states, while boat links
 * the placing, boarding, steering and exit states. The inventory helpers identify items by
 * substrings of their registry path.
 */
package net.lorreria.fakeplayer.tasks;

import java.util.List;

import net.lorreria.fakeplayer.BotTask;
import net.lorreria.fakeplayer.PathFinder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Плывёт к целевой точке на лодке, преодолевая водную преграду.
 *
 * Цепочка состояний:
 *   1. CHECK_RESOURCES  — проверяет наличие лодки или дерева
 *   2. HARVEST_TREE     — если нет лодки — рубит дерево
 *   3. CRAFT_BOAT       — крафтит лодку из досок
 *   4. FIND_WATER       — ищет берег воды рядом
 *   5. WALK_TO_WATER    — идёт к берегу (WalkToTask)
 *   6. PLACE_BOAT       — спавнит лодку у берега
 *   7. GET_IN           — ставит бота в лодку (startRiding)
 *   8. STEER            — плывёт к цели (движет лодку в сторону цели)
 *   9. EXIT             — выходит из лодки у цели
 *  10. DONE             — завершено
 */
@SuppressWarnings("null")
public class BoatCrossTask implements BotTask {

    /**
     * Target X and Z only; no height is kept because steering and the arrival check work in the
     * horizontal plane.
     */
    private final double destX, destZ;

    /**
     * FAIL is the one state missing from the list above; like DONE it is terminal and makes tick
     * return true on every later call.
     */
    private enum State {
        CHECK_RESOURCES, HARVEST_TREE, CRAFT_BOAT,
        FIND_WATER, WALK_TO_WATER, PLACE_BOAT, GET_IN, STEER, EXIT, DONE, FAIL
    }

    private State            state   = State.CHECK_RESOURCES;
    private String           statusMsg = "Проверяю инвентарь...";
    /**
     * Child task in progress: the tree-felling chain during HARVEST_TREE, or the shore walk built
     * by FIND_WATER; it is set back to null once its tick reports completion.
     */
    private BotTask          subTask;
    /**
     * Shore column chosen by FIND_WATER, used only to build the walk target.
     */
    private BlockPos         waterEdge;
    /**
     * Boat entity spawned by PLACE_BOAT; GET_IN and STEER check it for null or removal before use,
     * and EXIT discards it.
     */
    private Boat             boat;

    public BoatCrossTask(double destX, double destZ) {
        this.destX = destX;
        this.destZ = destZ;
    }

    @Override
    public boolean tick(FakePlayer bot, ServerLevel level) {
        return switch (state) {
            case CHECK_RESOURCES -> tickCheck(bot);
            case HARVEST_TREE    -> tickHarvest(bot, level);
            case CRAFT_BOAT      -> tickCraft(bot);
            case FIND_WATER      -> tickFindWater(bot, level);
            case WALK_TO_WATER   -> tickWalkToWater(bot, level);
            case PLACE_BOAT      -> tickPlace(bot, level);
            case GET_IN          -> tickGetIn(bot, level);
            case STEER           -> tickSteer(bot, level);
            case EXIT            -> tickExit(bot);
            case DONE, FAIL      -> true;
        };
    }

    private boolean tickCheck(FakePlayer bot) {
        // A boat already in the inventory still passes through CRAFT_BOAT, whose handler skips
        // crafting when one is present; only with neither a boat nor enough wood does the task go
        // harvesting.
        if (hasBoat(bot) || canCraftBoat(bot)) {
            state = State.CRAFT_BOAT;
        } else {
            state = State.HARVEST_TREE;
            statusMsg = "Нет ресурсов — иду рубить дерево...";
        }
        return false;
    }

    private boolean tickHarvest(FakePlayer bot, ServerLevel level) {
        if (subTask == null) {
            // Searches up to 150 blocks around the bot's current block; after a harvest that
            // yields too little wood this runs again on the next tick from wherever the bot ended
            // up.
            BlockPos logPos = findNearestLog(level, bot.blockPosition(), 150);
            if (logPos == null) {
                statusMsg = "Нет деревьев рядом!";
                state = State.FAIL;
                return true;
            }
            // Walk and dig are aimed at the lowest log reached by following the trunk downward.
            BlockPos base = walkDownTrunk(level, logPos);
            WalkToTask walk = new WalkToTask(base.getX()+0.5, base.getY(), base.getZ()+0.5);
            // DigAreaTask receives the base log and the position six blocks above it; CollectTask
            // then gathers dropped items within 24 blocks with no filter.
            DigAreaTask dig = new DigAreaTask(base, base.above(6));
            subTask = new ChainedTask(walk, dig, new CollectTask(24, null));
            statusMsg = "Рублю дерево...";
        }
        boolean done = subTask.tick(bot, level);
        if (done) {
            subTask = null;
            // Two logs or five planks suffice; otherwise the state stays HARVEST_TREE and the null
            // subTask makes the next tick pick a new tree.
            if (canCraftBoat(bot)) {
                state = State.CRAFT_BOAT;
                statusMsg = "Крафчу лодку...";
            } else {
                statusMsg = "Мало дерева, рублю ещё...";
            }
        }
        return false;
    }

    private boolean tickCraft(FakePlayer bot) {
        // craftBoat runs once per visit; if it still yields no boat the task fails instead of
        // returning to harvest.
        if (!hasBoat(bot)) craftBoat(bot);
        if (hasBoat(bot)) {
            state = State.FIND_WATER;
            statusMsg = "Ищу воду...";
        } else {
            statusMsg = "Не хватает материалов для лодки!";
            state = State.FAIL;
            return true;
        }
        return false;
    }

    private boolean tickFindWater(FakePlayer bot, ServerLevel level) {
        // Searched from the bot's position after any harvesting, up to 120 blocks out.
        waterEdge = findWaterEdge(level, bot.blockPosition(), 120);
        if (waterEdge == null) {
            statusMsg = "Нет воды поблизости!";
            state = State.FAIL;
            return true;
        }
        subTask = new WalkToTask(waterEdge.getX()+0.5, waterEdge.getY(), waterEdge.getZ()+0.5);
        state = State.WALK_TO_WATER;
        statusMsg = "Иду к воде...";
        return false;
    }

    private boolean tickWalkToWater(FakePlayer bot, ServerLevel level) {
        // Without a walk to run, the state moves straight on to placement.
        if (subTask == null) { state = State.PLACE_BOAT; return false; }
        if (subTask.tick(bot, level)) {
            subTask = null;
            state = State.PLACE_BOAT;
            statusMsg = "Ставлю лодку...";
        }
        return false;
    }

    private boolean tickPlace(FakePlayer bot, ServerLevel level) {
        // Ищем воду рядом для спавна лодки
        BlockPos waterPos = findAdjacentWater(level, bot.blockPosition(), 4);
        // The boat is placed from where the bot actually stopped, not from waterEdge; no water
        // within 4 blocks ends the task.
        if (waterPos == null) {
            statusMsg = "Не нашёл воду рядом!";
            state = State.FAIL;
            return true;
        }
        // Удаляем лодку из инвентаря
        removeOneBoat(bot);
        // Спавним лодку
        EntityType<?> boatType =
            BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("minecraft:boat"));
        // The entity type is looked up by registry id and the created entity cast to Boat; the
        // boat item was consumed just before.
        boat = (Boat) boatType.create(level);
        // Centred in the water block, 0.05 above its bottom face.
        boat.setPos(waterPos.getX()+0.5, waterPos.getY()+0.05, waterPos.getZ()+0.5);
        level.addFreshEntity(boat);
        state = State.GET_IN;
        statusMsg = "Сажусь в лодку...";
        return false;
    }

    private boolean tickGetIn(FakePlayer bot, ServerLevel level) {
        // If the boat was removed from the level since placement, the task fails.
        if (boat == null || boat.isRemoved()) {
            state = State.FAIL; return true;
        }
        // Телепортируем бота к лодке
        bot.teleportTo(boat.getX(), boat.getY(), boat.getZ());
        // Riding is forced with true; if it still refuses, the state stays GET_IN and the next
        // tick teleports and tries again.
        if (bot.startRiding(boat, true)) {
            state = State.STEER;
            statusMsg = "Плыву к цели...";
        }
        return false;
    }

    private boolean tickSteer(FakePlayer bot, ServerLevel level) {
        // Losing the boat or the seat mid-trip leads to EXIT, not FAIL, so the task still ends as
        // DONE wherever the bot is.
        if (boat == null || boat.isRemoved() || !bot.isPassenger()) {
            state = State.EXIT;
            return false;
        }
        double dx = destX - boat.getX();
        double dz = destZ - boat.getZ();
        double dist = Math.sqrt(dx*dx + dz*dz);
        // Arrival means within 3 blocks horizontally of the target, measured from the boat.
        if (dist < 3) {
            state = State.EXIT;
            statusMsg = "Приплыли! Выхожу из лодки...";
            return false;
        }
        // Двигаем лодку к цели со скоростью
        double spd = 0.18;
        // Velocity is the unit direction times 0.18 blocks per tick, recomputed every tick, with
        // vertical motion left to the boat; e.g. dx 30, dz 40 gives dist 50 and horizontal
        // velocity (0.108, 0.144).
        boat.setDeltaMovement(dx/dist * spd, boat.getDeltaMovement().y, dz/dist * spd);
        // Follows Minecraft's yaw convention where 0 faces +Z: a target due +X (dx 1, dz 0) gives
        // -90 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        boat.setYRot(yaw);
        bot.setYRot(yaw);
        // Setting the previous-tick yaw as well keeps the bot from being interpolated from its old
        // heading.
        bot.yRotO = yaw;
        return false;
    }

    private boolean tickExit(FakePlayer bot) {
        // The boat is discarded rather than dropped, so the boat item consumed at placement is not
        // returned.
        bot.stopRiding();
        if (boat != null && !boat.isRemoved()) {
            boat.remove(Entity.RemovalReason.DISCARDED);
        }
        state = State.DONE;
        return true;
    }

    // ── Инвентарь ─────────────────────────────────────────────────────────────

    private boolean hasBoat(FakePlayer bot) {
        // True for any item whose registry path contains "_boat", chest boats included.
        return countMatching(bot, "_boat") > 0
            || countMatching(bot, "oak_boat") > 0
            || countItem(bot, Items.OAK_BOAT) > 0;
    }

    private boolean canCraftBoat(FakePlayer bot) {
        // Two logs become 8 planks in craftBoat, which covers the 5 planks a boat takes.
        return countMatching(bot, "_planks") >= 5 || countMatching(bot, "_log") >= 2;
    }

    private void craftBoat(FakePlayer bot) {
        Inventory inv = bot.getInventory();
        // Если есть логи — крафтим доски
        for (int i = 0; i < inv.items.size(); i++) {
            var s = inv.items.get(i);
            if (s.isEmpty()) continue;
            String id = BuiltInRegistries.ITEM
                .getKey(s.getItem()).getPath();
            // Every log stack is converted, all of it at once, into planks of the matching wood: 3
            // logs give 12 planks.
            if (id.endsWith("_log")) {
                int logs = s.getCount();
                int planks = logs * 4;
                // The slot is emptied before the planks are added, so they may land in this same
                // slot; plank paths don't end in "_log", so the loop never converts them again.
                inv.items.set(i, ItemStack.EMPTY);
                inv.add(new ItemStack(getPlanksForLog(id), planks));
            }
        }
        // Если есть 5+ дощек — крафтим лодку
        if (countMatching(bot, "_planks") >= 5) {
            // Five planks of any wood are taken in slot order, and the result is always an oak
            // boat.
            removeAmount(bot, "_planks", 5);
            inv.add(new ItemStack(Items.OAK_BOAT, 1));
        }
    }

    private void removeOneBoat(FakePlayer bot) {
        Inventory inv = bot.getInventory();
        for (int i = 0; i < inv.items.size(); i++) {
            var s = inv.items.get(i);
            if (s.isEmpty()) continue;
            String id = BuiltInRegistries.ITEM
                .getKey(s.getItem()).getPath();
            if (id.endsWith("_boat") || s.getItem() == Items.OAK_BOAT) {
                // Only one item from the first matching stack is consumed.
                s.shrink(1); return;
            }
        }
    }

    private int countItem(FakePlayer bot, Item item) {
        int n = 0;
        for (var s : bot.getInventory().items)
            if (!s.isEmpty() && s.getItem() == item) n += s.getCount();
        return n;
    }

    /**
     * Matches a substring of the registry path without its namespace and sums stack sizes over the
     * main inventory slots.
     */
    private int countMatching(FakePlayer bot, String keyword) {
        int n = 0;
        for (var s : bot.getInventory().items) {
            if (s.isEmpty()) continue;
            String id = BuiltInRegistries.ITEM
                .getKey(s.getItem()).getPath();
            if (id.contains(keyword)) n += s.getCount();
        }
        return n;
    }

    private void removeAmount(FakePlayer bot, String keyword, int amount) {
        Inventory inv = bot.getInventory();
        int left = amount;
        // Stops as soon as the amount is taken; if fewer matching items exist, all of them are
        // removed and the shortfall is ignored.
        for (int i = 0; i < inv.items.size() && left > 0; i++) {
            var s = inv.items.get(i);
            if (s.isEmpty()) continue;
            String id = BuiltInRegistries.ITEM
                .getKey(s.getItem()).getPath();
            if (id.contains(keyword)) {
                int take = Math.min(left, s.getCount());
                s.shrink(take);
                left -= take;
            }
        }
    }

    /**
     * Wood is chosen by substring in this order, with oak as the fallback for any other log path.
     */
    private Item getPlanksForLog(String logId) {
        if (logId.contains("spruce"))   return Items.SPRUCE_PLANKS;
        if (logId.contains("birch"))    return Items.BIRCH_PLANKS;
        if (logId.contains("jungle"))   return Items.JUNGLE_PLANKS;
        if (logId.contains("acacia"))   return Items.ACACIA_PLANKS;
        if (logId.contains("dark_oak")) return Items.DARK_OAK_PLANKS;
        if (logId.contains("cherry"))   return Items.CHERRY_PLANKS;
        if (logId.contains("mangrove")) return Items.MANGROVE_PLANKS;
        return Items.OAK_PLANKS;
    }

    // ── Поиск ─────────────────────────────────────────────────────────────────

    private BlockPos findNearestLog(ServerLevel level, BlockPos from, int radius) {
        BlockPos best = null; double bestD = Double.MAX_VALUE;
        // Samples every fourth column, 76 by 76 columns for radius 150, and in each tests heights
        // from 2 below to 12 above the leaf-ignoring surface.
        for (int dx = -radius; dx <= radius; dx += 4)
        for (int dz = -radius; dz <= radius; dz += 4) {
            int surfY = level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                from.getX()+dx, from.getZ()+dz);
            for (int dy = -2; dy <= 12; dy++) {
                BlockPos pos = new BlockPos(from.getX()+dx, surfY+dy, from.getZ()+dz);
                String id = BuiltInRegistries.BLOCK
                    .getKey(level.getBlockState(pos).getBlock()).getPath();
                if (id.endsWith("_log")) {
                    double d = from.distSqr(pos);
                    // Keeps the log closest to the bot by squared distance; the strict comparison
                    // leaves ties with the first one found.
                    if (d < bestD) { bestD = d; best = pos; }
                }
            }
        }
        return best;
    }

    private BlockPos walkDownTrunk(ServerLevel level, BlockPos pos) {
        BlockPos cur = pos;
        // Follows the trunk down at most 16 blocks and returns the lowest log reached, which is
        // the starting position when the block below is not a log.
        for (int i = 0; i < 16; i++) {
            BlockPos below = cur.below();
            String id = BuiltInRegistries.BLOCK
                .getKey(level.getBlockState(below).getBlock()).getPath();
            if (!id.endsWith("_log")) break;
            cur = below;
        }
        return cur;
    }

    /** Ищет ближайший край воды — сухую клетку которая соседствует с жидкостью */
    private BlockPos findWaterEdge(ServerLevel level, BlockPos from, int radius) {
        // Rings grow by 4 from 8 to 120, and within ring r only columns whose larger offset is r-2
        // or r are tested: offsets 6 and 8 for r = 8, then 10 and 12, so every even offset from 6
        // outward is tested once and nearer columns never are.
        for (int r = 8; r <= radius; r += 4) {
            for (int dx = -r; dx <= r; dx += 2)
            for (int dz = -r; dz <= r; dz += 2) {
                if (Math.abs(dx) < r-2 && Math.abs(dz) < r-2) continue;
                BlockPos pos = new BlockPos(from.getX()+dx, 0, from.getZ()+dz);
                int surfY = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING,
                    pos.getX(), pos.getZ());
                // The candidate sits at the height the motion-blocking heightmap reports for that
                // column.
                pos = new BlockPos(pos.getX(), surfY, pos.getZ());
                if (!PathFinder.isStandable(level, pos)) continue;
                // Есть вода рядом?
                for (BlockPos adj : List.of(pos.north(), pos.south(), pos.east(), pos.west())) {
                    // Only water counts. The four horizontal neighbours are checked at the surface
                    // height and one below, where a lake level with the land lies.
                    if (level.getBlockState(adj).is(Blocks.WATER) || level.getBlockState(adj.below()).is(Blocks.WATER)) return pos;
                }
            }
        }
        return null;
    }

    /**
     * Scans a 9×9×5 box in fixed order from the low-X, low-Z corner and returns the first water,
     * not the nearest.
     */
    private BlockPos findAdjacentWater(ServerLevel level, BlockPos from, int radius) {
        for (int dx = -radius; dx <= radius; dx++)
        for (int dz = -radius; dz <= radius; dz++)
        for (int dy = -2; dy <= 2; dy++) {
            BlockPos p = new BlockPos(from.getX()+dx, from.getY()+dy, from.getZ()+dz);
            if (level.getBlockState(p).is(Blocks.WATER)) return p;
        }
        return null;
    }

    /**
     * Reports the last message set by a state handler.
     */
    @Override public String status() { return statusMsg; }
}
