package net.lorreria.fakeplayer;

import java.util.List;

import net.lorreria.TestGame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A* on the superflat world (grass at y -61, feet at y -60). Each test builds in its own strip of x.
 */
class PathFinderTest {

    @BeforeAll
    static void enterWorld() {
        Main.boot();
        Main.command("world");
        Main.command("press Player Mode"); // the consent screen pauses the game
    }

    private static ServerLevel level() {
        return Minecraft.getInstance().getSingleplayerServer().overworld();
    }

    /** Fills the box with the block on the server thread. */
    private static void fill(int x1, int y1, int z1, int x2, int y2, int z2, Block block) throws Exception {
        TestGame.onServer(() -> {
            for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2)))
                level().setBlock(p.immutable(), block.defaultBlockState(), Block.UPDATE_ALL);
            return null;
        });
    }

    private static List<BlockPos> path(int x1, int y1, int z1, int x2, int y2, int z2) throws Exception {
        return TestGame.onServer(() -> PathFinder.findPath(level(), new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2)));
    }

    @Test
    void stepsUpOntoAOneBlockPlatform() throws Exception {
        fill(10, -60, -3, 16, -60, 3, Blocks.STONE);
        List<BlockPos> p = path(5, -60, 0, 13, -59, 0);
        assertNotNull(p);
        assertEquals(new BlockPos(5, -60, 0), p.get(0));
        BlockPos end = p.get(p.size() - 1);
        assertEquals(-59, end.getY(), p.toString());
        assertTrue(Math.abs(end.getX() - 13) <= 1, p.toString());
    }

    @Test
    void dropsFourBlocksButNotFive() throws Exception {
        fill(30, -60, 0, 30, -57, 0, Blocks.STONE);
        List<BlockPos> down = path(30, -56, 0, 34, -60, 0);
        assertNotNull(down);
        assertEquals(new BlockPos(30, -56, 0), down.get(0));
        assertEquals(-60, down.get(down.size() - 1).getY());

        fill(40, -60, 0, 40, -56, 0, Blocks.STONE);
        assertNull(path(40, -55, 0, 44, -60, 0));
    }

    @Test
    void walksAroundWaterRatherThanThroughItAndNeverIntoLava() throws Exception {
        // Straight through costs 90 + 50 for the water; around the 7-wide strip costs about 108.
        fill(65, -60, -3, 65, -60, 3, Blocks.WATER);
        List<BlockPos> p = path(60, -60, 0, 70, -60, 0);
        assertNotNull(p);
        assertTrue(p.stream().anyMatch(b -> Math.abs(b.getZ()) >= 4), "went through the water: " + p);

        // Around a 21-long strip of lava is far longer than across it, and still the way taken.
        fill(85, -60, -10, 85, -60, 10, Blocks.LAVA);
        List<BlockPos> round = path(80, -60, 0, 90, -60, 0);
        assertNotNull(round);
        assertTrue(round.stream().anyMatch(b -> Math.abs(b.getZ()) >= 11), "went through the lava: " + round);
    }

    @Test
    void startIsSnappedToTheNearestStandableSpotWithinFive() throws Exception {
        List<BlockPos> fromDirt = path(120, -62, 0, 125, -60, 0);
        assertNotNull(fromDirt);
        assertEquals(new BlockPos(120, -60, 0), fromDirt.get(0));
        // Ten blocks up in the air: nothing standable within five.
        assertNull(path(120, -50, 0, 125, -60, 0));
    }
}
