// Stand-in for the Bukkit API's Bukkit class.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

import standin.Server;

public final class Bukkit {

    public static PluginManager getPluginManager() {
        return Server.current;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return Server.current.getOnlinePlayers();
    }

    public static String getVersion() {
        // Fixed text, where Bukkit reports the running server's version.
        return "stand-in (MC: 1.21.4)";
    }
}
