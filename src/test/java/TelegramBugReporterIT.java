/*
 * Runs the packaged plug-in end to end. Each test starts proxies in their own JVMs through
 * PluginRun, types "<sender> <command>" lines into them and checks the "[name] message" lines they
 * print. ApiStandIn runs in this JVM, answers the update check and records every Telegram
 * sendMessage, and it is restarted around each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TelegramBugReporterIT {

    private static final String DENIED = "§cYou do not have permission to use this command.";

    @Before
    public void startApis() throws Exception {
        // messages is static and outlives a test, so an earlier report would otherwise break the
        // count of one.
        ApiStandIn.messages.clear();
        // Giving resource 86272 the build's own version makes the update check find nothing
        // different; stopApis frees port 443 for the next start.
        ApiStandIn.start("86272=" + System.getProperty("version"));
    }

    @After
    public void stopApis() {
        ApiStandIn.stop();
    }

    @Test
    public void firstEnableWritesTheBundledConfigAndLaterLoadsKeepAnEditedOne() throws Exception {
        PluginRun run = new PluginRun();
        // With no players and empty input, the run just enables and disables, which writes the
        // bundled config on first enable.
        run.start().stop();
        assertArrayEquals(Files.readAllBytes(Paths.get("target/classes/config.yml")), Files.readAllBytes(run.config));
        // The second start reuses the same plugins folder, so it must load this edit: '&bpong
        // %pping%' for Steve with ping 35 prints §bpong 35.
        Files.write(run.config, "messages:\n  ping:\n    ping-message: '&bpong %pping%'\n".getBytes("UTF-8"));
        assertTrue(run.start("Steve:lobby:35:tbbr.ping").stop("Steve ping").contains("[Steve] §bpong 35\n"));
    }

    @Test
    public void pingNeedsTbbrPingOrTheWildcard() throws Exception {
        // Bob holds only tbbr.reload, so his ping is denied, while Alex's tbbr.* counts as
        // tbbr.ping.
        String output = new PluginRun().start("Steve:lobby:35:tbbr.ping", "Alex:survival:80:tbbr.*", "Bob:lobby:12:tbbr.reload")
                .stop("Steve ping", "Alex ping", "Bob ping");
        assertTrue(output.contains("[Steve] §7Your ping is §a35ms\n"));
        assertTrue(output.contains("[Alex] §7Your ping is §a80ms\n"));
        assertTrue(output.contains("[Bob] " + DENIED + "\n"));
    }

    @Test
    public void reloadRereadsTheEditedConfigForPermittedSenders() throws Exception {
        PluginRun run = new PluginRun();
        // await keeps the proxy running with its input open until enabling is logged, so the
        // config exists to edit before reload reads it.
        run.start("Steve:lobby:35:tbbr.reload", "Alex:lobby:35:tbbr.*", "Bob:lobby:12:tbbr.ping").await("Enabled plugin");
        String edited = new String(Files.readAllBytes(run.config), "UTF-8").replace("Configuration reloaded.", "Reread!");
        Files.write(run.config, edited.getBytes("UTF-8"));
        String output = run.stop("Bob tbbr reload", "Steve tbbr reload", "Alex tbbr reload");
        assertTrue(output.contains("[Bob] " + DENIED + "\n"));
        assertTrue(output.contains("[Steve] §aReread!\n"));
        assertTrue(output.contains("[Alex] §aReread!\n"));
    }

    @Test
    public void stoppingDisablesThePlugin() throws Exception {
        assertTrue(new PluginRun().start().stop().contains("§7Status§8: §c§lDisabled"));
    }

    @Test
    public void updateCheckTellsWhenTheLatestVersionDiffers() throws Exception {
        String current = new PluginRun().start().stop();
        assertTrue(current.contains("§7Status§8: §a§lEnabled"));
        assertFalse(current.contains("not updated"));
        ApiStandIn.stop();
        // A latest version of 9.9 differs from the build's, so a fresh run reports it.
        ApiStandIn.start("86272=9.9");
        assertTrue(new PluginRun().start().stop().contains("§4The Plugin is not updated"));
    }

    @Test
    public void bugreportSendsTheEscapedReportToTheConfiguredChat() throws Exception {
        // The trailing colon gives Steve no real permission; the text checks that <, > and & reach
        // Telegram escaped for HTML and that $1 stays literal.
        String output = new PluginRun().start("Steve:lobby:35:").stop("Steve bugreport <b> & $1 broke");
        assertEquals(1, ApiStandIn.messages.size());
        assertArrayEquals(new String[] {"your-chat-id", "HTML", "<b>Bug report</b> from Steve (ping 35ms) on lobby: &lt;b&gt; &amp; $1 broke "},
                ApiStandIn.messages.get(0));
        assertTrue(output.contains("[Steve] §aYour bug report has been sent, thank you!\n"));
    }

    @Test
    public void bugreportWithoutTextAsksForItAndSendsNothing() throws Exception {
        assertTrue(new PluginRun().start("Steve:lobby:35:").stop("Steve bugreport").contains("[Steve] §cUsage: /bugreport <message>\n"));
        assertTrue(ApiStandIn.messages.isEmpty());
    }
}
