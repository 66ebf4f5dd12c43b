/*
 * Runs its tasks in sequence, ticking only the current one per call; the next task first runs on
 * the call after its predecessor reports completion.
 */
package net.lorreria.fakeplayer.tasks;

import java.util.Arrays;
import java.util.List;

import net.lorreria.fakeplayer.BotTask;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Выполняет несколько задач по очереди.
 * Переходит к следующей только когда текущая завершена.
 */
public class ChainedTask implements BotTask {

    private final List<BotTask> tasks;
    private int index = 0;

    public ChainedTask(BotTask... tasks) {
        this.tasks = Arrays.asList(tasks);
    }

    @Override
    public boolean tick(FakePlayer bot, ServerLevel level) {
        if (index >= tasks.size()) return true;

        boolean done = tasks.get(index).tick(bot, level);
        if (done) index++;
        // Reports done on the same tick the last task finishes; an empty chain is done at once.
        return index >= tasks.size();
    }

    @Override
    public String status() {
        if (index >= tasks.size()) return "Всё выполнено!";
        return "[" + (index + 1) + "/" + tasks.size() + "] " + tasks.get(index).status();
    }

    @Override
    public String result() {
        if (tasks.isEmpty()) return "done";
        // Mid-chain this is the current task's result; once finished, index equals the size and
        // the last task's result is used.
        int lastDone = Math.min(index, tasks.size() - 1);
        return tasks.get(lastDone).result();
    }
}
