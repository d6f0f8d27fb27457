package me.galtarix.fuckbots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Server;

class FuckBotsTest {

    private static final String FLAGGED = "[FuckBots] bot.host has been flagged as a spambot!\n"
            + "a was kicked: \u00a7cYou have been flagged as a spambot!\ne was kicked: \u00a7cYou have been flagged as a spambot!\n";

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Set before the Server is made so the plugin's start-up message lands in the buffer that
        // the first test reads without a reset.
        System.setOut(new PrintStream(out, true));
        server = new Server();
    }

    private String play(String... commands) throws Exception {
        // Clears earlier output so the result holds only what these commands printed.
        out.reset();
        for (String command : commands) {
            server.command(command);
        }
        return out.toString();
    }

    private String tick(int ticks) {
        // Each server.tick() advances one tick, so tick(140) right after burst reaches the
        // 140-tick deadline.
        out.reset();
        for (int tick = 0; tick < ticks; tick++) {
            server.tick();
        }
        return out.toString();
    }

    // a to d join before the filter goes on, e while it is on.
    private String burst() throws Exception {
        return play("join a 10.0.0.5", "join b 10.0.0.2", "join c 10.0.0.3", "join d 10.0.0.4", "join e 10.0.0.5 bot.host");
    }

    private String slowLogins(long gap) throws Exception {
        String printed = "";
        for (int login = 1; login <= 5; login++) {
            // The first login waits nothing, so five logins span four gaps: 500 gives at least
            // 2000 ms and 1001 at least 4004 ms. Only wall-clock time passes here; the server's
            // tick count does not move.
            Thread.sleep(login > 1 ? gap : 0);
            printed += play("join s" + login + " 10.0.1." + login);
        }
        return printed;
    }

    @Test
    void startsThePluginThatPluginYmlNames() {
        assertTrue(out.toString().contains("[FuckBots] FuckBots has been fully initialized!"));
    }

    @Test
    void fiveLoginsUnder1900MillisecondsSwitchTheFilterOn() throws Exception {
        assertFalse(slowLogins(500).contains("Spambots"));
        assertFalse(play("join q1 10.0.2.1", "join q2 10.0.2.2", "join q3 10.0.2.3", "join q4 10.0.2.4").contains("Spambots"));
        // The fifth quick join prints the two detection lines, then exactly one more line of any
        // text.
        assertTrue(play("join q5 10.0.2.5").matches("\\[FuckBots] \\[ !Spambots have been detected! ]\n\\[FuckBots] Rate: \\d+ milliseconds\n.*\n"));
    }

    @Test
    void aJoinerWithoutClientSettingsIsFlaggedAtTick140() throws Exception {
        burst();
        // No tick before the 140th prints anything; the flag comes exactly on it.
        assertEquals("", tick(139));
        assertEquals(FLAGGED, tick(1));
    }

    @Test
    void aCommandBeforeClientSettingsIsFlaggedAndCancelledAndItsHostRefused() throws Exception {
        burst();
        // A command before settings flags e at once, without waiting for tick 140, and the
        // cancellation is printed after the kicks.
        assertEquals(FLAGGED + "e's command was cancelled\n", play("command e /spawn"));
        // f has a new address but the host name bot.host, so the refusal follows the flagged host.
        assertEquals("f refused: \u00a7cYou're flagged as a spambot!\n", play("join f 10.0.0.9 bot.host"));
    }

    @Test
    void clientSettingsClearAJoiner() throws Exception {
        burst();
        assertEquals("e issued server command: /spawn\n", play("settings e", "command e /spawn"));
        // Once settings arrive, the 140-tick deadline passes with no kick.
        assertEquals("", tick(140));
    }

    @Test
    void slowLoginsSwitchTheFilterOff200TicksLater() throws Exception {
        burst();
        play("command e /spawn");
        assertTrue(slowLogins(1001).contains("Join-rate has been reduced"));
        // At 199 ticks after the slow logins, the filter still refuses the flagged host.
        tick(199);
        assertTrue(play("join f 10.0.0.9 bot.host").contains("f refused"));
        // The 200th tick lifts both the host refusal and the command check.
        tick(1);
        assertEquals("f joined\nf issued server command: /spawn\n", play("join f 10.0.0.9 bot.host", "command f /spawn"));
    }

    @Test
    void aNewBurstCancelsTheSwitchOff() throws Exception {
        burst();
        slowLogins(1001);
        // A second burst prints a fresh detection, and the 200 ticks that follow no longer switch
        // the filter off, so f's command is still cancelled.
        assertTrue(burst().contains("Spambots"));
        tick(200);
        assertTrue(play("join f 10.0.3.1", "command f /spawn").contains("f's command was cancelled"));
    }
}
