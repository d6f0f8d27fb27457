// Stand-in for the Bukkit API's World, which ProtocolManager's methods name.
package org.bukkit;

public interface World {
}
