package net.lorreria.fakeplayer.tasks;

import java.util.concurrent.TimeUnit;

import net.lorreria.TestGame;
import net.lorreria.fakeplayer.BotTaskManager;
import net.lorreria.fakeplayer.FakePlayerManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * WalkToTask's stuck reactions. (Giving up when walled in is driven through fake_walk in
 * BotJobsTest.)
 */
class WalkToTaskTest {

    @BeforeAll
    static void spawnBot() {
        Main.boot();
        Main.command("world");
        Main.command("press Player Mode"); // the consent screen pauses the game
        FakePlayerManager.remove();
        assertTrue(FakePlayerManager.spawn("ClaudeBot").get("ok").getAsBoolean());
    }

    @AfterAll
    static void idle() {
        BotTaskManager.cancelTask();
    }

    private static ServerLevel level() {
        return Minecraft.getInstance().getSingleplayerServer().overworld();
    }

    @Test
    void stuckAtAStepTooHighToJumpTheBotBreaksThroughAndArrives() throws Exception {
        // A 2-high wall: the path goes over it, but a jump does not, so the bot gets stuck there.
        TestGame.onServer(() -> {
            for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-30, -60, 34), new BlockPos(-30, -59, 46)))
                level().setBlock(p.immutable(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            return null;
        });
        assertTrue(FakePlayerManager.teleport(-35.5, -60, 40.5).get("ok").getAsBoolean());

        String result = TestGame.onServer(() -> BotTaskManager.setTask(new WalkToTask(-25.5, -60, 40.5)))
                .get(30, TimeUnit.SECONDS);
        // "arrived" alone: the path ran out within reach of the goal.
        assertTrue(result.startsWith("arrived"), result);
        double x = FakePlayerManager.getBot().getX();
        assertTrue(x > -29, result + " x " + x);
        String gap = TestGame.onServer(() -> level().getBlockState(new BlockPos(-30, -60, 40)).isAir()
                + " " + level().getBlockState(new BlockPos(-30, -59, 40)).isAir()
                + " " + level().getBlockState(new BlockPos(-30, -60, 44)).isAir());
        assertTrue(gap.contains("true") && gap.endsWith("false"), gap);
    }

    @Test
    void aBotThatNeverMovesGivesUpAndStrafesAtAFixedAngle() throws Exception {
        // The path is clear, but the bot is put back every tick, as one wedged in stays put.
        String result = TestGame.onServer(() -> {
            FakePlayer bot = FakePlayerManager.getBot();
            bot.teleportTo(-60.5, -60, 40.5);
            WalkToTask task = new WalkToTask(-50.5, -60, 40.5);
            float maxYaw = 0;
            for (int t = 0; t < 3000; t++) {
                if (task.tick(bot, level())) return task.result() + ", yaw up to " + maxYaw;
                bot.teleportTo(-60.5, -60, 40.5);
                maxYaw = Math.max(maxYaw, Math.abs(bot.getYRot()));
            }
            return "still walking, yaw up to " + maxYaw;
        });
        assertTrue(result.startsWith("blocked: cannot reach (-51 -60 41) after 5 attempts"), result);
        // East is yaw -90; the strafe turns 45° off it.
        assertTrue(result.endsWith("yaw up to 135.0"), result);
    }
}
