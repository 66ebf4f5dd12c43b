package net.lorreria.fakeplayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A* pathfinding through block grid on integer block coordinates.
 *
 * Node is walkable if:
 *   – the block at feet-level is passable (air, water, leaves, no collision)
 *   – the block at head-level is passable
 *   – the block below is solid, or the feet block is water
 *
 * Diagonal moves are allowed and cost 14 instead of 10.
 */
public class PathFinder {

    /**
     * The search gives up and returns null once 30,000 nodes have been expanded.
     */
    private static final int MAX_NODES   = 30_000;
    private static final int MAX_FALL    = 4;      // max blocks the bot can drop
    /**
     * Added to the step cost, so a straight water step costs 60 against 10 on dry ground.
     */
    private static final int WATER_COST  = 50;

    // 8 horizontal neighbours (N,S,E,W + 4 diagonals)
    private static final int[] DX = { 1, -1,  0,  0,  1,  1, -1, -1};
    private static final int[] DZ = { 0,  0,  1, -1,  1, -1,  1, -1};

    // ─────────────────────────────────────────────────────────────────────
    // Public entry
    // ─────────────────────────────────────────────────────────────────────

    public static List<BlockPos> findPath(ServerLevel level, BlockPos start, BlockPos goal) {
        // Both endpoints are snapped first. If either has no standable spot within ±5 blocks, the
        // result is null.
        BlockPos sStart = snapToStandable(level, start);
        BlockPos sGoal  = snapToStandable(level, goal);
        if (sStart == null || sGoal == null) return null;
        // When start and goal snap to the same spot, the path is that single node.
        if (sStart.equals(sGoal)) return List.of(sStart);

        Map<BlockPos, BlockPos>  cameFrom = new HashMap<>();
        Map<BlockPos, Integer>   gScore   = new HashMap<>();
        Set<BlockPos>            closed   = new HashSet<>();

        // f = g + h
        PriorityQueue<BlockPos> open = new PriorityQueue<>(
                Comparator.comparingInt(p -> gScore.getOrDefault(p, Integer.MAX_VALUE)
                        + heuristic(p, sGoal)));

        gScore.put(sStart, 0);
        open.add(sStart);

        while (!open.isEmpty() && closed.size() < MAX_NODES) {
            BlockPos cur = open.poll();
            // Stale entries of already-expanded nodes are skipped.
            if (closed.contains(cur)) continue;
            closed.add(cur);

            // The goal counts as reached within 1 block horizontally (diagonals included) and 2
            // vertically. The path can end beside the goal, e.g. at (11,66,9) for a goal of
            // (10,64,10).
            if (Math.abs(cur.getX() - sGoal.getX()) <= 1
                    && Math.abs(cur.getZ() - sGoal.getZ()) <= 1
                    && Math.abs(cur.getY() - sGoal.getY()) <= 2) {
                return buildPath(cameFrom, cur);
            }

            int curG = gScore.getOrDefault(cur, Integer.MAX_VALUE);

            for (BlockPos nb : neighbors(level, cur)) {
                if (closed.contains(nb)) continue;

                int ddx = Math.abs(nb.getX() - cur.getX());
                int ddz = Math.abs(nb.getZ() - cur.getZ());
                // 14 and 10 are integer-scaled versions of √2 and 1.
                int moveCost = (ddx != 0 && ddz != 0) ? 14 : 10; // diagonal costs more

                // Extra penalty for water / leaves so pathfinder prefers dry ground
                if (level.getBlockState(nb).liquid()) moveCost += WATER_COST;
                if (isLeaves(level.getBlockState(nb))) moveCost += 8;

                int tentG = curG + moveCost;
                if (tentG < gScore.getOrDefault(nb, Integer.MAX_VALUE)) {
                    cameFrom.put(nb, cur);
                    gScore.put(nb, tentG);
                    // Re-inserting forces the queue to re-sort this node under its new score.
                    open.remove(nb);
                    open.add(nb);
                }
            }
        }
        return null; // no path found
    }

    // ─────────────────────────────────────────────────────────────────────
    // Neighbour expansion
    // ─────────────────────────────────────────────────────────────────────

    private static List<BlockPos> neighbors(ServerLevel level, BlockPos pos) {
        List<BlockPos> list = new ArrayList<>(20);

        // Each of the 8 directions yields at most one neighbour, tried in this order: flat, step
        // up 1, step up 2, then fall.
        for (int i = 0; i < 8; i++) {
            int dx = DX[i], dz = DZ[i];
            boolean diagonal = (dx != 0 && dz != 0);

            // For diagonal moves both adjacent corners must be passable (no corner-cutting)
            if (diagonal) {
                // Both side columns must be free at foot and head height, so a diagonal never
                // clips a corner.
                if (!canOccupy(level, pos.offset(dx, 0, 0)) ||
                    !canOccupy(level, pos.offset(dx, 1, 0)) ||
                    !canOccupy(level, pos.offset(0, 0, dz)) ||
                    !canOccupy(level, pos.offset(0, 1, dz))) continue;
            }

            int nx = pos.getX() + dx;
            int nz = pos.getZ() + dz;

            // flat move — same Y
            BlockPos flat = new BlockPos(nx, pos.getY(), nz);
            if (isStandable(level, flat)) { list.add(flat); continue; }

            // Step-ups are only tried for straight moves. A diagonal that isn't flat can only
            // fall.
            if (!diagonal) {
                // step-up move — Y+1 (jumping over obstacle)
                BlockPos up1 = new BlockPos(nx, pos.getY() + 1, nz);
                if (isStandable(level, up1)
                        && canOccupy(level, pos.above())
                        && canOccupy(level, up1.above())) {
                    list.add(up1); continue;
                }
                // step-up two — Y+2
                BlockPos up2 = new BlockPos(nx, pos.getY() + 2, nz);
                if (isStandable(level, up2)
                        && canOccupy(level, pos.above())
                        && canOccupy(level, pos.above(2))
                        && canOccupy(level, up2.above())) {
                    list.add(up2); continue;
                }
            }

            // fall move — Y-1 .. Y-MAX_FALL (allow dropping off ledges)
            if (canOccupy(level, flat) && canOccupy(level, flat.above())) {
                for (int drop = 1; drop <= MAX_FALL; drop++) {
                    BlockPos below = new BlockPos(nx, pos.getY() - drop, nz);
                    if (isStandable(level, below)) { list.add(below); break; }
                    if (!canOccupy(level, below)) break; // blocked, no landing spot in this column
                }
            }
        }
        return list;
    }

    // ─────────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────────

    /** True if the bot's body can occupy this block position. */
    static boolean canOccupy(ServerLevel level, BlockPos pos) {
        if (pos.getY() < level.getMinBuildHeight() || pos.getY() > level.getMaxBuildHeight()) return false;
        BlockState st = level.getBlockState(pos);
        if (st.isAir()) return true;
        if (st.liquid()) return st.is(Blocks.WATER);  // bot floats in water, never enters lava
        if (isLeaves(st)) return true; // bot pushes through leaves
        return st.getCollisionShape(level, pos).isEmpty();
    }

    /** True if leaf block — passable but adds mild cost. */
    private static boolean isLeaves(BlockState st) {
        String path = BuiltInRegistries.BLOCK.getKey(st.getBlock()).getPath();
        // Matches by name suffix, which is narrower than ModBlockRegistry's "contains" check.
        return path.endsWith("_leaves") || path.equals("leaves");
    }

    /**
     * True if the position is one where the BOT'S FOOT (and body) will be.
     * The block AT pos is the foot block; pos+1 is head; pos-1 is the surface.
     */
    public static boolean isStandable(ServerLevel level, BlockPos pos) {
        // Foot block must be occupiable
        if (!canOccupy(level, pos)) return false;
        // Head block (bot is 1.8 blocks tall → head at pos.above()) must be occupiable
        if (!canOccupy(level, pos.above())) return false;
        // Water: bot will float/swim there
        if (level.getBlockState(pos).liquid()) return true;
        // Ground: block below must be solid
        BlockState ground = level.getBlockState(pos.below());
        // Any non-empty collision shape counts as ground, so slabs and fences count as well as
        // full blocks.
        return !ground.getCollisionShape(level, pos.below()).isEmpty();
    }

    /** Octile (chebyshev + diagonal correction) heuristic in scaled units. */
    private static int heuristic(BlockPos a, BlockPos b) {
        int dx = Math.abs(a.getX() - b.getX());
        int dz = Math.abs(a.getZ() - b.getZ());
        int dy = Math.abs(a.getY() - b.getY());
        int diag = Math.min(dx, dz);
        return diag * 14 + (dx + dz - 2 * diag) * 10 + dy * 20;
    }

    /** Snap a block position to the nearest standable block (±5 vertical). */
    private static BlockPos snapToStandable(ServerLevel level, BlockPos pos) {
        // At each distance the spot above is tried before the one below, so ties resolve upward.
        if (isStandable(level, pos)) return pos;
        // try above and below, nearest first
        for (int d = 1; d <= 5; d++) {
            if (isStandable(level, pos.above(d))) return pos.above(d);
            if (isStandable(level, pos.below(d))) return pos.below(d);
        }
        return null;
    }

    private static List<BlockPos> buildPath(Map<BlockPos, BlockPos> cameFrom, BlockPos end) {
        LinkedList<BlockPos> raw = new LinkedList<>();
        BlockPos cur = end;
        // The start node has no cameFrom entry, which ends the walk back.
        while (cameFrom.containsKey(cur)) {
            raw.addFirst(cur);
            cur = cameFrom.get(cur);
        }
        raw.addFirst(cur);
        return smoothPath(raw);
    }

    /** Remove redundant collinear nodes so the path is easier to follow. */
    private static List<BlockPos> smoothPath(List<BlockPos> path) {
        // Paths of one or two nodes are returned as a copy, unchanged.
        if (path.size() <= 2) return new ArrayList<>(path);
        List<BlockPos> out = new ArrayList<>();
        out.add(path.get(0));
        for (int i = 1; i < path.size() - 1; i++) {
            // Direction is measured from the last kept node, not the raw predecessor. On a flat
            // straight run (0,0),(1,0),(2,0),(3,0) only (0,0) and (3,0) are kept.
            BlockPos prev = out.get(out.size() - 1);
            BlockPos cur  = path.get(i);
            BlockPos next = path.get(i + 1);
            int dxIn = Integer.signum(cur.getX() - prev.getX());
            int dzIn = Integer.signum(cur.getZ() - prev.getZ());
            int dxOut = Integer.signum(next.getX() - cur.getX());
            int dzOut = Integer.signum(next.getZ() - cur.getZ());
            // keep the node if direction changes OR Y changes
            boolean yChange = cur.getY() != prev.getY() || next.getY() != cur.getY();
            boolean dirChange = (dxIn != dxOut || dzIn != dzOut);
            if (dirChange || yChange) out.add(cur);
        }
        out.add(path.get(path.size() - 1));
        return out;
    }
}
