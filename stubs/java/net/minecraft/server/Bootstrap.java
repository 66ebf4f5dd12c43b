// Stand-in for Minecraft's Bootstrap (not the real game): loads the classes that fill the registries.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public class Bootstrap {
    private static volatile boolean done;

    public static void bootStrap() {
        if (done) return;
        done = true;
        Blocks.AIR.hashCode();
        Items.AIR.hashCode();
        EntityType.PIG.hashCode();
    }
}
