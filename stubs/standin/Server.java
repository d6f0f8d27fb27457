// Stand-in for the Minecraft server: it loads the plugin and plays clients from its console.
package standin;

import com.comphenix.protocol.PacketType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class Server implements PluginManager {

    public static Server current;

    public static String loading; // plugin.yml's name, for the JavaPlugin being made

    private record Handler(Listener listener, Method method, EventHandler info) {
    }

    private record Task(Runnable runnable, long due) implements BukkitTask {
    }

    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private long ticks;

    /** Starts ProtocolLib with no packet listeners, then the plugin that plugin.yml names. */
    public Server() throws Exception {
        current = this;
        PacketManager.INSTANCE.listeners.clear();
        Properties yml = new Properties(); // plugin.yml's plain "key: value" lines
        yml.load(Server.class.getResourceAsStream("/plugin.yml"));
        loading = yml.getProperty("name");
        ((JavaPlugin) Class.forName(yml.getProperty("main")).getDeclaredConstructor().newInstance()).onEnable();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Finds only public methods, while Bukkit also registers a listener's declared non-public
        // handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null) {
                handlers.add(new Handler(listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.info.priority()));
    }

    public void unregisterAll(Listener listener) {
        handlers.removeIf(handler -> handler.listener == listener);
    }

    /** Hands the event to its handlers. */
    public <T> T call(T event) throws ReflectiveOperationException {
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.method.getParameterTypes()[0].isInstance(event)
                    && !(handler.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled())) {
                handler.method.invoke(handler.listener, event);
            }
        }
        return event;
    }

    public List<Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public BukkitTask schedule(Runnable runnable, long delay) {
        Task task = new Task(runnable, ticks + delay);
        tasks.add(task);
        return task;
    }

    public void cancel(Runnable runnable) {
        tasks.removeIf(task -> task.runnable == runnable);
    }

    /** Runs each task that falls due this tick. */
    public void tick() {
        ticks++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due <= ticks && tasks.remove(task)) {
                task.runnable.run();
            }
        }
    }

    /** Plays one console command and prints what came of it. */
    public void command(String line) throws Exception {
        String[] words = line.trim().split(" +", 3);
        Player player = online.get(words.length > 1 ? words[1] : "");
        switch (words[0]) {
            case "join" -> {
                String[] at = words[2].split(" +"); // ip, then a host name if given
                join(words[1], InetAddress.getByAddress(at[at.length - 1], InetAddress.getByName(at[0]).getAddress()));
            }
            case "wait" -> {
                long millis = Long.parseLong(words[1]);
                Thread.sleep(millis);
                // Ticks pass only through here and tick(), millis/50 of them: wait 1001 sleeps
                // 1001 ms and runs 20 ticks, whereas a real server ticks by itself about every 50
                // ms.
                for (long tick = 0; tick < millis / 50; tick++) {
                    tick();
                }
            }
            case "settings", "command" -> {
                if (player == null) {
                    System.out.println("No player " + words[1] + " is online");
                } else if (words[0].equals("settings")) {
                    PacketManager.INSTANCE.receive(player, PacketType.Play.Client.SETTINGS);
                } else if (call(new PlayerCommandPreprocessEvent(player)).isCancelled()) {
                    System.out.println(words[1] + "'s command was cancelled");
                } else {
                    System.out.println(words[1] + " issued server command: " + words[2]);
                }
            }
            default -> System.out.println("Unknown command: " + words[0]);
        }
    }

    private void join(String name, InetAddress address) throws ReflectiveOperationException {
        // Fired on the calling thread, where a real server fires this event off its main thread.
        AsyncPlayerPreLoginEvent login = call(new AsyncPlayerPreLoginEvent(address));
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            System.out.println(name + " refused: " + login.getKickMessage());
            return;
        }
        Player player = new Player() {
            public String getName() { return name; }
            public boolean isOnline() { return online.get(name) == this; }
            // The port is fixed at 25565, where a real player's address carries the client's own
            // port.
            public InetSocketAddress getAddress() { return new InetSocketAddress(address, 25565); }
            // Fires no kick or quit event, unlike a real server.
            public void kickPlayer(String message) {
                online.remove(name);
                System.out.println(name + " was kicked: " + message);
            }
        };
        online.put(name, player);
        call(new PlayerJoinEvent(player));
        System.out.println(name + " joined");
    }

    /** Plays the commands on standard input, one a line, until stop or the end of input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.command(line);
        }
    }
}
