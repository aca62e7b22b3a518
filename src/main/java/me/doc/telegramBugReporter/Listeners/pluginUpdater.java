package me.doc.telegramBugReporter.Listeners;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * Asks SpigotMC's update API for the latest version of a resource and compares it with the
 * plug-in's own version.
 */
public class pluginUpdater {

    private Plugin plugin;
    private int resourceId;

    public pluginUpdater(Plugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    /**
     * True when the latest version differs from the running one. A failed request throws.
     */
    public boolean checkForUpdates() throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=" + resourceId).openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String latest = in.readLine();
        in.close();
        return !plugin.getDescription().getVersion().equals(latest);
    }
}
