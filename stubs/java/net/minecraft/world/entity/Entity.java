// Stand-in for Minecraft's Entity (not the real game): position, rotation, motion with block collision
// axis by axis, riding and removal.
package net.minecraft.world.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final double EPS = 1.0E-7;

    public enum RemovalReason { KILLED, DISCARDED }

    private final EntityType<?> type;
    private final int id = IDS.incrementAndGet();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    protected Level level;
    private volatile double x, y, z;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected boolean onGround;
    public boolean horizontalCollision;
    private volatile RemovalReason removalReason;
    private Entity vehicle;
    private boolean sprinting, swimming, noGravity, shiftKeyDown;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public SynchedEntityData getEntityData() { return entityData; }
    public Component getName() { return Component.literal(Item.displayName(type.toString().substring("entity.minecraft.".length()))); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    /**
     * Always 85% of the type's height; the game uses per-type eye heights, such as 1.62 for a
     * standing player, where this gives 1.53.
     */
    public double getEyeY() { return y + type.getHeight() * 0.85; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public int getBlockX() { return blockPosition().getX(); }
    public int getBlockY() { return blockPosition().getY(); }
    public int getBlockZ() { return blockPosition().getZ(); }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw); yRotO = yaw;
        setXRot(pitch); xRotO = pitch;
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }

    public boolean onGround() { return onGround; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isCrouching() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean isInWater() { return level.getBlockState(BlockPos.containing(x, y + 0.1, z)).is(Blocks.WATER); }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e.x, e.y, e.z)); }

    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) {
        removalReason = reason;
        stopRiding();
        passengers.forEach(Entity::stopRiding);
    }
    public void discard() { remove(RemovalReason.DISCARDED); }

    /**
     * The force flag is ignored, and an entity that is already riding is refused; the game's
     * version dismounts it first and uses force to skip its ride checks.
     */
    public boolean startRiding(Entity v, boolean force) {
        if (v == this || vehicle != null || v.isRemoved()) return false;
        vehicle = v;
        v.passengers.add(this);
        return true;
    }
    public void stopRiding() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return passengers; }

    public boolean hurt(DamageSource source, float amount) { return false; }

    /** Called each server tick for entities that are not players. */
    public void tick() {}

    /** Moves by d, stopped by blocks with collision: y first, then x, then z. */
    public void move(Vec3 d) {
        double[] min = {getBoundingBox().minX, getBoundingBox().minY, getBoundingBox().minZ};
        double[] max = {getBoundingBox().maxX, getBoundingBox().maxY, getBoundingBox().maxZ};
        double[] want = {d.x, d.y, d.z}, got = new double[3];
        // The order is always y, then x, then z, whereas the game moves along the larger
        // horizontal axis before the smaller one.
        for (int axis : new int[]{1, 0, 2}) {
            got[axis] = collide(min, max, axis, want[axis]);
            min[axis] += got[axis];
            max[axis] += got[axis];
        }
        horizontalCollision = got[0] != want[0] || got[2] != want[2];
        onGround = want[1] < 0 && got[1] != want[1];
        setPos(x + got[0], y + got[1], z + got[2]);
        Vec3 v = deltaMovement;
        deltaMovement = new Vec3(got[0] != want[0] ? 0 : v.x, got[1] != want[1] ? 0 : v.y, got[2] != want[2] ? 0 : v.z);
    }

    private double collide(double[] min, double[] max, int axis, double amount) {
        if (amount == 0) return 0;
        int[] lo = new int[3], hi = new int[3];
        for (int a = 0; a < 3; a++) {
            double from = min[a] + (a == axis ? Math.min(amount, 0) : 0), to = max[a] + (a == axis ? Math.max(amount, 0) : 0);
            lo[a] = (int) Math.floor(from + EPS);
            hi[a] = (int) Math.floor(to - EPS);
        }
        for (int bx = lo[0]; bx <= hi[0]; bx++)
            for (int by = lo[1]; by <= hi[1]; by++)
                for (int bz = lo[2]; bz <= hi[2]; bz++) {
                    BlockPos p = new BlockPos(bx, by, bz);
                    if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()) continue;
                    // Any block with a non-empty collision shape counts as a full cube from its
                    // corner to corner plus one, so slabs and stairs block like whole blocks,
                    // unlike the game, which uses the real shape.
                    double blockMin = axis == 0 ? bx : axis == 1 ? by : bz;
                    if (amount > 0 && blockMin - max[axis] >= -EPS) amount = Math.min(amount, blockMin - max[axis]);
                    if (amount < 0 && blockMin + 1 - min[axis] <= EPS) amount = Math.max(amount, blockMin + 1 - min[axis]);
                }
        return amount;
    }
}
