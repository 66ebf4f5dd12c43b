/*
 * Keeps the set of player names that have been granted access, shared through static state. Every
 * method synchronizes on the class, so grants, revokes and checks from different threads see a
 * consistent set. getAll returns a copy in grant order, and reset empties it, as
 * McpAccessManager.resetSession does.
 */
package net.lorreria.mcp;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PermissionManager {

    private static final Set<String> allowed = new LinkedHashSet<>();

    private PermissionManager() {}

    public static synchronized void grant(String playerName) {
        allowed.add(playerName);
    }

    public static synchronized void revoke(String playerName) {
        allowed.remove(playerName);
    }

    public static synchronized boolean hasAccess(String playerName) {
        return allowed.contains(playerName);
    }

    public static synchronized List<String> getAll() {
        return new ArrayList<>(allowed);
    }

    public static synchronized void reset() {
        allowed.clear();
    }
}
