// Stand-in for the Paper server's offline players: a player known by UUID who is not online.
package standin;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player by UUID, with the name the server has seen (or null) and whether the player has joined before. */
public final class StandInOfflinePlayer implements OfflinePlayer {

    private final UUID uuid;
    private final String name;
    private final boolean playedBefore;

    public StandInOfflinePlayer(UUID uuid, String name, boolean playedBefore) {
        this.uuid = uuid;
        this.name = name;
        this.playedBefore = playedBefore;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public Player getPlayer() {
        return Bukkit.getPlayer(uuid);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInOfflinePlayer that && uuid.equals(that.uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "StandInOfflinePlayer{" + name + "," + uuid + "}";
    }
}
