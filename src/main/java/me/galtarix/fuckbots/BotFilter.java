package me.galtarix.fuckbots;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Active only while enabled. Enabling registers its Bukkit handlers and packet listener, and a
 * scheduled disable unregisters them again.
 */
public class BotFilter extends PacketAdapter implements Listener {
    
    
    private ProtocolManager protocolManager;
    
    /**
     * Names of players who joined while the filter was on and have not yet sent a packet this
     * listener receives.
     */
    private final Set<String> users = ConcurrentHashMap.newKeySet();
    
    private final Set<String> bannedHosts = ConcurrentHashMap.newKeySet();
    
    private boolean enabled = false;
    
    /**
     * Non-null while a disable is pending, and isEnabled reports false during that time.
     */
    private BukkitRunnable disableTask = null;
    
    
    public BotFilter(Plugin p, ListenerPriority priority, PacketType... packets) {
        super(p, priority, packets);
        protocolManager = ProtocolLibrary.getProtocolManager();
    }
    
    /**
     * Returns true if the BotFilter is enabled
     * and is not in the process of disabling.
     * 
     * @return true if the BotFilter is enabled and is not
     * in the process of disabling.
     */
    public synchronized boolean isEnabled() {
        return enabled && disableTask == null;
    }
    
    /**
     * Returns true if the BotFilter is in the process
     * of disabling.
     * 
     * @return true if the BotFilter is in the process of disabling.
     */
    public synchronized boolean isDisabling() {
        return disableTask != null;
    }
    
    /**
     * Schedules the BotFilter to disable.
     */
    public synchronized void setDisabled() {
        final BotFilter filter = this;
        disableTask = new BukkitRunnable() {
            @Override
            public void run() {
                synchronized (filter) {
                    if (disableTask != this) { //setEnabled cancelled this as it started.
                        return;
                    }
                    HandlerList.unregisterAll(filter);
                    protocolManager.removePacketListener(filter);
                    // Emptied sets let flagged hosts join again once the filter turns off, and a later
                    // enable starts empty.
                    users.clear();
                    bannedHosts.clear();
                    enabled = false;
                    disableTask = null;
                }
            }
        };
        // 200 ticks is about 10 seconds at the normal 20 ticks per second. A setEnabled call
        // before then cancels it.
        disableTask.runTaskLater(plugin, 200L);
    }
    
    /**
     * Sets this BotFilter to be enabled.
     */
    public synchronized void setEnabled() {
        if (isDisabling()) { //If we were in the process of disabling, just stop the disable task instead.
            disableTask.cancel();
            disableTask = null;
        } else {
            Bukkit.getPluginManager().registerEvents(this, plugin);
            protocolManager.addPacketListener(this);
            enabled = true;
        }
    }
    
    /**
     * This adapter is built for client SETTINGS packets only, so any packet arriving here marks
     * its sender as a real client.
     */
    @Override
    public void onPacketReceiving(PacketEvent pe) {
        users.remove(pe.getPlayer().getName()); //Remove the user from our filter as this user is a valid client.
    }
    
    @EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled=true)
    public void onPlayerCommandPreprocess(final PlayerCommandPreprocessEvent pe) {
        if(users.contains(pe.getPlayer().getName())) { //Flag users who send a command before their client has sent any settings packet.
            banUser(pe.getPlayer());
            pe.setCancelled(true);
        }
    }
    
    @EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled=true)
    public void onPlayerJoin(final PlayerJoinEvent e) {
        final Player p = e.getPlayer();
        
        // Only joins while the filter is registered reach this, so players already online are
        // never tracked.
        users.add(e.getPlayer().getName());
        
        new BukkitRunnable() { //Give the player 7 seconds to send a settings packet before we flag them.
            @Override
            public void run() {
                if(p.isOnline() && users.contains(p.getName())) {
                    banUser(p);
                }
            }
        }.runTaskLater(plugin, 140);
    }
    
    public void banUser(Player p) {
        bannedHosts.add(p.getAddress().getHostName()); //Add the player's host to the banned set so they will be blocked from further joining.
        
        users.remove(p.getName()); //No reason to check
        
        FuckBots.log(p.getAddress().getHostName() + " has been flagged as a spambot!");
        
        String ip = p.getAddress().getAddress().getHostAddress(); //Get their raw ip address.
        
        for(Player tp:Bukkit.getOnlinePlayers()) {
            if (tp.isOnline()) { //Only check against online player addresses.
                String ip2 = tp.getAddress().getAddress().getHostAddress();
                if (ip.hashCode() == ip2.hashCode() && ip.equals(ip2)) { //Compare hash codes first, then verify with equals.
                    tp.kickPlayer(ChatColor.RED + "You have been flagged as a spambot!");
                }
            }
        }
    }
    
    @EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled=true)
    public void onAsyncPlayerPreLogin(AsyncPlayerPreLoginEvent pe) { //Stop flagged hosts from joining again
        // Looked up by getHostName, the same form banUser stores, not the raw address used for
        // kicking.
        if(bannedHosts.contains(pe.getAddress().getHostName())) {
            pe.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
            pe.setKickMessage(ChatColor.RED + "You're flagged as a spambot!");
        }
    }
    
}
