// Stand-in for the Bukkit API's Entity, which ProtocolManager's methods name.
package org.bukkit.entity;

public interface Entity {
}
