// Stand-in for Minecraft's EntityType (not the real game): size, health and a factory; ids as in 1.21.1
// (one "boat" type for every wood).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static final EntityType<Mob> PIG = register("pig", Mob::new, 0.9f, 0.9f, 10);
    public static final EntityType<Mob> COW = register("cow", Mob::new, 0.9f, 1.4f, 10);
    public static final EntityType<Mob> SHEEP = register("sheep", Mob::new, 0.9f, 1.3f, 8);
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, 0.6f, 1.95f, 20);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6f, 1.8f, 20);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25f, 0.25f, 0);
    public static final EntityType<Boat> BOAT = register("boat", Boat::new, 1.375f, 0.5625f, 0);

    private final EntityFactory<T> factory;
    private final float width, height, maxHealth;

    private EntityType(EntityFactory<T> factory, float width, float height, float maxHealth) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> f, float w, float h, float health) {
        return BuiltInRegistries.ENTITY_TYPE.register("minecraft:" + id, new EntityType<>(f, w, h, health));
    }

    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    /**
     * Fixed per type here; in the game, maximum health comes from the entity's max-health
     * attribute, which can change at runtime.
     */
    public float maxHealth() { return maxHealth; }

    @Override public String toString() { return "entity.minecraft." + BuiltInRegistries.ENTITY_TYPE.getKey(this).getPath(); }
}
