// Stand-in for the Bukkit API's HandlerList.
package org.bukkit.event;

import standin.Server;

public class HandlerList {

    public static void unregisterAll(Listener listener) {
        Server.current.unregisterAll(listener);
    }
}
