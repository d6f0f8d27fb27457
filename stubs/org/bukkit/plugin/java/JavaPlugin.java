// Stand-in for the Bukkit API's JavaPlugin.
package org.bukkit.plugin.java;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

import standin.Server;

public abstract class JavaPlugin implements Plugin {

    private final Logger logger = new Logger(Server.loading, null) {
        @Override
        public void log(LogRecord record) {
            // Prints every record straight to standard output, unlike Bukkit's plugin logger.
            System.out.println("[" + getName() + "] " + record.getMessage());
        }
    };

    public void onEnable() {
    }

    public Logger getLogger() {
        return logger;
    }
}
