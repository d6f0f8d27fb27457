// Stand-in for the Bukkit API's Location, which ProtocolManager's methods name.
package org.bukkit;

public class Location {
}
