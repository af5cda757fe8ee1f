// Stand-in for the Bukkit API of a Minecraft server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTask(Plugin plugin, Runnable runnable) { return runTaskTimer(plugin, runnable, 0, 0); }

    // As on a server, a delay of 0 first runs on the next tick. A period of 0 runs once.
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, tick + Math.max(delay, 1), period);
        tasks.add(task);
        return task;
    }

    // One server tick: runs each task that is due and not cancelled, in the order they were scheduled.
    public void tick() {
        tick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due > tick) continue;
            if (task.period > 0) task.due += task.period; else task.cancel();
            task.runnable.run();
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
