// Stand-in for WorldEdit: com.sk89q.worldedit.session.SessionManager, one LocalSession per player.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.bukkit.BukkitPlayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

    private final Map<UUID, LocalSession> sessions = new ConcurrentHashMap<>();

    /** The player's session, created on first use. */
    public LocalSession get(BukkitPlayer owner) {
        return sessions.computeIfAbsent(owner.getUniqueId(), id -> new LocalSession());
    }
}
