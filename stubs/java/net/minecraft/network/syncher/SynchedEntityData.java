// Stand-in for Minecraft's SynchedEntityData (not the real game): no entity data differs from its default here.
package net.minecraft.network.syncher;

import java.util.List;

public class SynchedEntityData {
    public record DataValue<T>(int id, T value) {}

    public List<DataValue<?>> getNonDefaultValues() { return null; }
}
