// Stand-in for the Bukkit API: org.bukkit.scheduler.BukkitScheduler, tasks that run on the server's next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Tasks wait for the next tick; a task added while a tick runs waits for the tick after. */
public class BukkitScheduler {

    private record Task(Plugin plugin, Runnable runnable) { }

    private final List<Task> pending = new ArrayList<>();

    public synchronized void runTask(Plugin plugin, Runnable task) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        pending.add(new Task(plugin, task));
    }

    /** Runs the tasks queued before this tick, skipping those of disabled plugins (stand-in only; the server calls it). */
    public void tick() {
        List<Task> due;
        synchronized (this) {
            due = new ArrayList<>(pending);
            pending.clear();
        }
        for (Task task : due) {
            if (!task.plugin().isEnabled()) {
                continue;
            }
            try {
                task.runnable().run();
            } catch (RuntimeException | LinkageError e) {
                task.plugin().getLogger().log(Level.SEVERE, "Task of " + task.plugin().getName() + " failed", e);
            }
        }
    }
}
