package me.galtarix.fuckbots;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class BotListener implements Listener {
    
    private static final int MILISEC_MIN = 1900; //Join span in milliseconds below which joins are flagged as spambots, may need to be increased
    private BotFilter botFilter;
    /**
     * Insert is called from async pre-login threads, hence the synchronized queue.
     */
    private ThreadSafeArrayQueue queue = new ThreadSafeArrayQueue(5); //Greater values may be possible for larger servers.
    
    public BotListener(BotFilter filter) {
        this.botFilter = filter;
    }
    
    @EventHandler(priority=EventPriority.HIGH, ignoreCancelled=true)
    public synchronized void onAsyncPlayerPreLogin(AsyncPlayerPreLoginEvent e) {
        //Fill up five logins worth of data before analyzing it.
        queue.insert(System.currentTimeMillis()); //Add current login time of player to queue.
        if (queue.hasQueueFlipped()) { //Start analyzing once we have 5 time elements
            int count = 0;
            long cur = queue.get(0); //Start at index 0.

            // When flipped, slot 0 holds the oldest of the five times, so the sum equals newest
            // minus oldest. For example, 1000 and 2600 give 1600, which enables the filter.
            for (int i = 1; i < queue.getSize(); i++) { //Sum the gaps between consecutive login times.
                count += queue.get(i) - cur; //Add the time difference
                cur = queue.get(i); //Increment to the new time
            }
            // Using isEnabled here means a pending disable still reaches setEnabled, which cancels
            // it.
            if (count < MILISEC_MIN && !botFilter.isEnabled()) { //If the logins came in faster than MILISEC_MIN - spam-bots have been detected!
                FuckBots.log("[ !Spambots have been detected! ]");
                FuckBots.log("Rate: " + count + " milliseconds");
                botFilter.setEnabled();
            } else if (count > 4000 && botFilter.isEnabled() && !botFilter.isDisabling()) {
                FuckBots.log("Join-rate has been reduced, disabling bot-filter...");
                botFilter.setDisabled();
            }
        }

    }
    
    
    
}
