// Stand-in for the Bukkit API's Player.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;

public interface Player extends Entity, OfflinePlayer {

    InetSocketAddress getAddress();

    void kickPlayer(String message);
}
