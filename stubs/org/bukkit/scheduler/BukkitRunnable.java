// Stand-in for the Bukkit API's BukkitRunnable.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import standin.Server;

public abstract class BukkitRunnable implements Runnable {

    /**
     * Ignores plugin; Bukkit throws if already scheduled.
     */
    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return Server.current.schedule(this, delay);
    }

    public void cancel() {
        Server.current.cancel(this);
    }
}
