// Stand-in for the Paper API: org.bukkit.scoreboard.ScoreboardManager, holds the server's main scoreboard.
package org.bukkit.scoreboard;

public class ScoreboardManager {

    private final Scoreboard main = new Scoreboard();

    public Scoreboard getMainScoreboard() {
        return main;
    }
}
