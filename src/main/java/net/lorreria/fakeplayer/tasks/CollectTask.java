/*
 * Picks up dropped item entities. It takes one snapshot of those within range on the first tick,
 * sorted by distance from where the bot stood, then visits them in that order. Each target is
 * either touched when close, walked toward with a fresh WalkToTask, or abandoned after a tick
 * budget. index, currentWalk and stuckTicks are reset together whenever the task moves on to the
 * next target.
 */
package net.lorreria.fakeplayer.tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.lorreria.fakeplayer.BotTask;
import net.lorreria.fakeplayer.BotTaskManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Подходит к ближайшим ItemEntity на земле и подбирает предметы.
 * Работает как пассивный сборщик — идёт к дропу рядом.
 */
public class CollectTask implements BotTask {

    /**
     * Ticks allowed per target before it is skipped without being counted; the 101st tick triggers
     * the skip.
     */
    private static final int STUCK_TIMEOUT = 100;

    private final int    radius;
    private final String filter;

    private List<ItemEntity> targets  = null;
    private int              index    = 0;
    private int              collected = 0;

    private WalkToTask currentWalk = null;
    private int stuckTicks = 0;

    public CollectTask(int radius, String filter) {
        this.radius = radius;
        // A blank filter becomes null, which accepts every item.
        this.filter = (filter != null && filter.isBlank()) ? null : filter;
    }

    @Override
    public boolean tick(FakePlayer bot, ServerLevel level) {
        if (targets == null) {
            double ox = bot.getX(), oy = bot.getY(), oz = bot.getZ();
            // The box spans the radius horizontally and 8 blocks up and down from the bot.
            var area = new AABB(ox - radius, oy - 8, oz - radius,
                                ox + radius, oy + 8, oz + radius);
            var found = level.getEntitiesOfClass(ItemEntity.class, area, e -> {
                if (e.isRemoved()) return false;
                if (filter == null) return true;
                String name = e.getItem().getHoverName().getString().toLowerCase();
                String id   = e.getItem().getItem().toString().toLowerCase();
                return name.contains(filter) || id.contains(filter);
            });
            found.sort(Comparator.comparingDouble(e ->
                    e.distanceToSqr(ox, oy, oz)));
            // The list is never rebuilt, so items dropped later or lying outside the first box are
            // ignored.
            targets = new ArrayList<>(found);

            if (targets.isEmpty()) return true;
            BotTaskManager.botSay(bot, "Собираю " + targets.size() + " предметов...");
        }

        // Пропускаем уже исчезнувшие, засчитывая их как собранные
        while (index < targets.size() && targets.get(index).isRemoved()) {
            collected++; index++; currentWalk = null; stuckTicks = 0;
        }

        if (index >= targets.size()) {
            if (collected > 0) BotTaskManager.botSay(bot, "Собрал " + collected + " предметов.");
            return true;
        }

        ItemEntity target = targets.get(index);
        double dx = target.getX() - bot.getX();
        double dz = target.getZ() - bot.getZ();
        double dist = Math.sqrt(dx*dx + dz*dz);

        // Close means under 1.5 blocks horizontally and under 2 vertically; collected rises
        // whether or not the touch takes the item.
        if (dist < 1.5 && Math.abs(target.getY() - bot.getY()) < 2.0) {
            // Достаточно близко — подбираем
            target.playerTouch(bot);
            collected++; index++; currentWalk = null; stuckTicks = 0;
            return false;
        }

        stuckTicks++;
        if (stuckTicks > STUCK_TIMEOUT) {
            index++; currentWalk = null; stuckTicks = 0;
            return false;
        }

        // Идём к предмету
        if (currentWalk == null) {
            // Aimed at where the item was when the walk started; the walk is not re-aimed if the
            // item moves.
            currentWalk = new WalkToTask(target.getX(), target.getY(), target.getZ());
        }
        boolean arrived = currentWalk.tick(bot, level);
        if (arrived) {
            if (!target.isRemoved()) target.playerTouch(bot);
            collected++; index++; currentWalk = null; stuckTicks = 0;
        }
        return false;
    }

    @Override
    public String status() {
        if (targets == null) return "Ищу предметы на земле...";
        // The counter shown is index, so skipped targets count as handled.
        return String.format("Собираю предметы: %d/%d", index, targets.size());
    }

    @Override
    public String result() {
        return String.format("collected %d items", collected);
    }
}
