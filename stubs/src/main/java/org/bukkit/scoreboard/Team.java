// Stand-in for the Paper API: org.bukkit.scoreboard.Team, a named group of entries with a name prefix and suffix.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;
import net.kyori.adventure.text.Component;

public class Team {

    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();
    private boolean registered = true;

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() {
        check();
        return name;
    }

    public Component prefix() {
        check();
        return prefix;
    }

    public void prefix(Component prefix) {
        check();
        this.prefix = prefix == null ? Component.empty() : prefix;
    }

    public Component suffix() {
        check();
        return suffix;
    }

    public void suffix(Component suffix) {
        check();
        this.suffix = suffix == null ? Component.empty() : suffix;
    }

    /** Adds the entry, taking it off the team it was on before. */
    public void addEntry(String entry) {
        check();
        Team previous = scoreboard.getEntryTeam(entry);
        if (previous != null && previous != this) {
            previous.entries.remove(entry);
        }
        entries.add(entry);
    }

    public Set<String> getEntries() {
        check();
        return new LinkedHashSet<>(entries);
    }

    boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    /** Removes the team from its scoreboard; the team cannot be used afterwards. */
    public void unregister() {
        check();
        registered = false;
        scoreboard.remove(name);
    }

    private void check() {
        if (!registered) {
            throw new IllegalStateException("Unregistered scoreboard component");
        }
    }
}
