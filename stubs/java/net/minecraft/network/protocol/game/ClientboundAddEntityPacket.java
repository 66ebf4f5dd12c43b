// Stand-in for Minecraft's ClientboundAddEntityPacket (not the real game).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundAddEntityPacket(Entity entity, int data, BlockPos pos) implements Packet<Object> {}
