package net.lorreria.fakeplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * FakePlayer subclass that takes damage like a regular player, shows a hurt
 * animation and knockback, and removes itself when its health reaches zero.
 */
public class ClaudeBotPlayer extends FakePlayer {

    public ClaudeBotPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public boolean canHarmPlayer(Player other) {
        // The bot may always damage other players.
        return true;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return false; // accept damage from every source
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Non-positive damage is ignored and reports no hit. Otherwise health is clamped at zero,
        // so setHealth never receives a negative value.
        if (amount <= 0f) return false;
        // Apply damage and reset hurt cooldown so consecutive hits still register.
        this.invulnerableTime = 0;
        this.hurtTime = 10;
        float newHp = Math.max(0f, this.getHealth() - amount);
        this.setHealth(newHp);
        if (this.level() instanceof ServerLevel sl) {
            sl.broadcastEntityEvent(this, (byte) 2); // hurt animation pulse
        }
        // small knockback away so the visual reads
        Entity attacker = source.getEntity();
        if (attacker != null) {
            double kx = this.getX() - attacker.getX();
            double kz = this.getZ() - attacker.getZ();
            // Knockback is the unit horizontal vector from attacker to bot, scaled by 0.4, plus
            // 0.3 upward. With the attacker 3 blocks west, kx=3 and len=3, so the push is (0.4,
            // 0.3, 0).
            double len = Math.sqrt(kx * kx + kz * kz);
            // The len > 0 guard skips the push when the attacker shares the bot's X/Z, which would
            // otherwise divide by zero.
            if (len > 0) this.push(kx / len * 0.4, 0.3, kz / len * 0.4);
        }
        // The task is cancelled and the message sent while the bot is still in the world.
        // onBotDied runs last and clears the manager's reference, so isSpawned() is false from
        // then on.
        if (newHp <= 0f) {
            // Cancel any active task, announce death, remove. User must respawn.
            BotTaskManager.cancelTask();
            BotTaskManager.botSay(this, "Я умер... заспавни меня снова через fake_spawn.");
            this.remove(RemovalReason.KILLED);
            FakePlayerManager.removeFromTabList(this);
            FakePlayerManager.onBotDied();
        }
        return true;
    }

    @Override
    public void die(DamageSource source) {
        // Vanilla death handling is skipped; hurt() above already handled removal.
    }
}
