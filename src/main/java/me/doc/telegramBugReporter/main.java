/*
 * Runs as the plugin's entry point: onLoad makes sure config.yml exists in the data folder and
 * loads it, and onEnable sets the static instance and registers the three commands. It then runs
 * an update check that decides which enable banner is printed. Every command reads its settings
 * through getInstance().getConfig(), so command handling depends on both the configuration load in
 * onLoad and the instance assignment in onEnable. reload replaces the stored Configuration with a
 * fresh read of the same file, so later command calls see the new values.
 */
package me.doc.telegramBugReporter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import me.doc.telegramBugReporter.Commands.bugreport;
import me.doc.telegramBugReporter.Commands.ping;
import me.doc.telegramBugReporter.Commands.tbbrReload;
import me.doc.telegramBugReporter.Listeners.pluginUpdater;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.YamlConfiguration;

public class main extends Plugin {

	public static Configuration cg;


	/**
	 * Holds the same object as instance after onEnable and is what the update checker receives.
	 */
	public static main plugin;
	
	/**
	 * Stays null until onEnable runs, so getInstance() called earlier returns null.
	 */
	private static main instance;
	
	private Configuration config;

	// Getters
	public Configuration getConfig() {
		return this.config;
	}

	public static main getInstance() {
		return instance;
	}




	@Override
	public void onLoad() {
		System.out.println("§7Loading configuration files...");
		this.setupConfig();
		System.out.println("§7Configuration files successfully loaded! Enabling Plugin...");
	}
	
	
	@Override
	public void onEnable() {
		// Assigned before the commands are registered, so no command can run while getInstance()
		// still returns null.
		instance = this;
		plugin = this;


		// Command Registration
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new bugreport(this));
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new ping(this));
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new tbbrReload(this));
		
		// Plugin Updater
		pluginUpdater up = new pluginUpdater(plugin, 86272);
		try {
			// A true result prints the banner with the out-of-date notice; any exception from the
			// check is only printed, so enabling still completes.
			if(up.checkForUpdates()) {
				System.out.println("§7§m+-----------------------------§8[§4TelegramBungeeBugReport§8]§7§m-----------------------------+");
				System.out.println("");
				System.out.println("                         §7Bungee -> Tg Bug Reporter");
				System.out.println("                              §7Status§8: §a§lEnabled");
				System.out.println("§4The Plugin is not updated, download it from https://www.spigotmc.org/resources/86272/");
				System.out.println("");
				System.out.println("§7§m+-----------------------------§8[§4TelegramBungeeBugReport§8]§7§m-----------------------------+");
			}else {
				System.out.println("§7§m+-----------------------------§8[§4TelegramBungeeBugReport§8]§7§m-----------------------------+");
				System.out.println("");
				System.out.println("                         §7Bungee -> Tg Bug Reporter");
				System.out.println("                              §7Status§8: §a§lEnabled");
				System.out.println("");
				System.out.println("§7§m+-----------------------------§8[§4TelegramBungeeBugReport§8]§7§m-----------------------------+");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}




	}
	
	
	@Override
	public void onDisable(){
		System.out.println("§7§m+-------------------------§8[§4TelegramBungeeBugReport§8]§7§m-------------------------+");
		System.out.println("");
		System.out.println("                         §7Bungee -> Tg Bug Reporter");
		System.out.println("                              §7Status§8: §c§lDisabled");
		System.out.println("");
		System.out.println("§7§m+-------------------------§8[§4TelegramBungeeBugReport§8]§7§m-------------------------+");
	}

	private String Layout;

	// Other Methods

	public String getLayout() {
		// Turns & color codes in the stored layout text into section-sign codes.
		return ChatColor.translateAlternateColorCodes('&', this.Layout);
	}
	/**
	 * Creates only the data folder itself, and copies the bundled default config.yml only when no
	 * file is there, so an existing file keeps the server owner's edits.
	 */
	private void setupConfig() {
		// setting up config folder files
		Path dirPath = this.getDataFolder().toPath();
		Path configPath = Paths.get(dirPath.toAbsolutePath().toString(), "config.yml");

		// creating folder
		if (!Files.exists(dirPath)) {
			try {
				Files.createDirectory(dirPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// creating file
		if (!Files.exists(configPath)) {
			try {
				// The default is read from the config.yml packaged with the plugin.
				Files.copy(this.getResourceAsStream("config.yml"), configPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			// If loading fails, the stack trace is printed and config keeps its previous value,
			// which on the first load is null.
			this.config = YamlConfiguration.getProvider(YamlConfiguration.class).load(configPath.toFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads config.yml again from disk without restoring the default; if the read throws, the
	 * previously loaded configuration stays in use.
	 */
	public void reload() {
		try {
			this.config = YamlConfiguration.getProvider(YamlConfiguration.class).load(Paths.get(this.getDataFolder().getAbsolutePath(), "config.yml").toFile());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
