// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage: a player's party, money and starter flag.
package com.pixelmonmod.pixelmon.api.storage;

import java.math.BigDecimal;
import java.util.UUID;

import com.pixelmonmod.pixelmon.TickHandler;

import net.minecraft.server.level.ServerPlayer;

public class PlayerPartyStorage extends PartyStorage {
    public boolean starterPicked;
    private BigDecimal balance = BigDecimal.ZERO;

    public PlayerPartyStorage(UUID uuid) { super(uuid); }

    /** Binds the party to its online player; with no starter picked yet the starter list is queued for them. */
    public void initialize(ServerPlayer player) {
        if (!starterPicked) TickHandler.registerStarterList(player);
    }

    public BigDecimal getBalance() { return balance; }

    public boolean hasBalance(BigDecimal amount) { return balance.compareTo(amount) >= 0; }

    public void add(BigDecimal amount) {
        if (amount.signum() > 0) balance = balance.add(amount);
    }

    /** Takes the amount if the balance covers it. */
    public boolean take(BigDecimal amount) {
        if (amount.signum() < 0 || !hasBalance(amount)) return false;
        balance = balance.subtract(amount);
        return true;
    }
}
