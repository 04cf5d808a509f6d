// Stand-in for the Paper API: org.bukkit.scoreboard.Scoreboard, a set of teams; an entry is on at most one team.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Scoreboard {

    private final Map<String, Team> teams = new TreeMap<>();

    Scoreboard() {
    }

    /** A new empty team; refused for a name that is taken. */
    public Team registerNewTeam(String name) {
        if (name == null || teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    /** A copy of the teams, so a caller may unregister teams while iterating. */
    public Set<Team> getTeams() {
        return new LinkedHashSet<>(teams.values());
    }

    /** The team the entry (a player name) is on, or null. */
    public Team getEntryTeam(String entry) {
        for (Team team : teams.values()) {
            if (team.hasEntry(entry)) {
                return team;
            }
        }
        return null;
    }

    void remove(String name) {
        teams.remove(name);
    }
}
