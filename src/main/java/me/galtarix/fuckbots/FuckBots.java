package me.galtarix.fuckbots;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class FuckBots extends JavaPlugin {

    private static Logger logger;
    
    @Override
    public void onEnable()
    {
        logger = getLogger();
        // The filter starts unregistered, and only BotListener switches it on.
        Bukkit.getPluginManager().registerEvents(new BotListener(new BotFilter(this, ListenerPriority.NORMAL, PacketType.Play.Client.SETTINGS)), this);
        log("FuckBots has been fully initialized!");
    }

    /**
     * Print a message to the java logger.
     * @param message The message to print to the logger.
     */
    public static void log(String message) {
        // logger is only assigned in onEnable, so an earlier call throws NullPointerException.
        logger.info(message);
    }

    
}
