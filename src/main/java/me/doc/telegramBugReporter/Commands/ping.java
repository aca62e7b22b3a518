/*
 * Handles /ping: a player holding tbbr.ping or tbbr.* receives the configured ping message with
 * %pping% replaced by their current latency, and a sender without either permission receives the
 * permission-denied message.
 */
package me.doc.telegramBugReporter.Commands;

import me.doc.telegramBugReporter.main;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ping extends Command {

    public ping(main m) {
        super("ping");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        // A console that passes this permission check falls through the player check below and
        // gets no reply.
        if(commandSender.hasPermission("tbbr.ping") || commandSender.hasPermission("tbbr.*")) {
            if(commandSender instanceof ProxiedPlayer) {
                ProxiedPlayer player = (ProxiedPlayer)commandSender;
                int ping = player.getPing();
                String pping = main.getInstance().getConfig().getString("messages.ping.ping-message");
                // The latency is a plain number, so using it as a regex replacement inserts it
                // unchanged.
                pping = pping.replaceAll("%pping%", String.valueOf(ping));
                player.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', pping)).create());
            }
        }else {
            commandSender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', main.getInstance().getConfig().getString("messages.permission-denied"))).create());
        }
    }
}
