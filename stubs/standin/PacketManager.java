// Stand-in for the ProtocolManager that ProtocolLib runs inside a server.
package standin;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.ExceptionMethod;
import net.bytebuddy.matcher.ElementMatchers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public abstract class PacketManager extends ProtocolLibrary implements ProtocolManager {

    // A ByteBuddy subclass: each method not written here throws UnsupportedOperationException.
    static final PacketManager INSTANCE;

    static {
        try {
            INSTANCE = new ByteBuddy().subclass(PacketManager.class)
                    .method(ElementMatchers.isAbstract()).intercept(ExceptionMethod.throwing(UnsupportedOperationException.class))
                    .make().load(PacketManager.class.getClassLoader()).getLoaded().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
        init(null, null, INSTANCE, null, null);
    }

    final List<PacketListener> listeners = new ArrayList<>();

    @Override
    public void addPacketListener(PacketListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    /** The player's client sends a packet of the type. */
    void receive(Player player, PacketType type) {
        for (PacketListener listener : List.copyOf(listeners)) {
            if (listener.getReceivingWhitelist().getTypes().contains(type)) {
                // Built from the player alone with no packet, unlike the events ProtocolLib hands
                // its listeners.
                listener.onPacketReceiving(new PacketEvent(player) {
                    @Override
                    public Player getPlayer() {
                        return player;
                    }
                });
            }
        }
    }
}
