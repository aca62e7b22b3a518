/*
 * Handles /tbbr: only the subcommand "reload", in any letter case, does anything, reloading the
 * configuration for permitted senders or sending the permission-denied message to everyone else.
 */
package me.doc.telegramBugReporter.Commands;

import me.doc.telegramBugReporter.main;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.plugin.Command;

public class tbbrReload extends Command {

    public tbbrReload(main m) {
        super("tbbr");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // With no arguments the empty string never matches "reload", so a bare /tbbr, or any other
        // subcommand, gets no reply.
        String cmd = args.length > 0 ? args[0] : "";

        if(cmd.equalsIgnoreCase("reload")){
            if(sender.hasPermission("tbbr.reload") || sender.hasPermission("tbbr.*")) {
                main.getInstance().reload();
                // This text is read after the reload, so it comes from the newly loaded file.
                sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', main.getInstance().getConfig().getString("messages.reload.done-message"))).create());
            }else {
                sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', main.getInstance().getConfig().getString("messages.permission-denied"))).create());
            }
        }
    }
}
