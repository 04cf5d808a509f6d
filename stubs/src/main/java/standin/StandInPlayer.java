// Stand-in for the Paper server's players: an online player whose chat, action bar, titles, sounds, tab name and teleports are printed.
package standin;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * An online player whose chat, action bar, titles, sounds and tab name are printed to the server
 * console instead of being sent to a client.
 */
public final class StandInPlayer implements Player {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final Locale locale;
    private final boolean playedBefore;
    private volatile Location location;
    private volatile boolean sneaking;

    StandInPlayer(Server server, String name, UUID uuid, boolean op, Locale locale, boolean playedBefore,
            Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.op = op;
        this.locale = locale;
        this.playedBefore = playedBefore;
        this.location = location.clone();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /** A permission set for the player, else the default of plugin.yml, else ops only. */
    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    @Override
    public Locale locale() {
        return locale;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    /** This player while online, else null. */
    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid) == this ? this : null;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** Sets the player's location without printing anything (the console's move line). */
    public void moveTo(Location location) {
        this.location = location.clone();
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location location) {
        moveTo(location);
        Server.print("[" + name + " teleport] " + location.getWorld().getName() + " " + Server.number(location.getX())
                + " " + Server.number(location.getY()) + " " + Server.number(location.getZ()));
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public void playerListName(Component listName) {
        Server.printLines("[" + name + " tab]", listName == null ? Component.text(name) : listName);
    }

    /** Every sendMessage variant of Audience ends here. */
    @Override
    public void sendMessage(Component message) {
        Server.printLines("[" + name + "]", message);
    }

    @Override
    public void sendActionBar(Component message) {
        Server.printLines("[" + name + " actionbar]", message);
    }

    @Override
    public void showTitle(Title title) {
        // The title's timing is ignored; title and subtitle are printed together on one line,
        // joined by " / ".
        Server.printLines("[" + name + " title]", title.title().append(Component.text(" / ")).append(title.subtitle()));
    }

    @Override
    public void playSound(Sound sound, Sound.Emitter emitter) {
        // Only the sound's key is printed; the emitter, volume and pitch are ignored.
        Server.print("[" + name + " sound] " + sound.name().asString());
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }
}
