/*
 * Handles the player-only /bugreport command: it joins the arguments into one report, fills the
 * placeholders of the configured notification template with the player's name, ping, server and
 * HTML-escaped text, and sends it to the Telegram Bot API's sendMessage endpoint with a GET
 * request. The bot token, chat ID and all reply texts come from the plugin's current configuration
 * through main.getInstance(). The player gets the configured done message only if the request and
 * the reading of its response both succeed, and a red failure message otherwise.
 */
package me.doc.telegramBugReporter.Commands;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;

import me.doc.telegramBugReporter.main;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class bugreport extends Command {

    /**
     * The plugin argument is not kept; the command is registered under the name "bugreport" with
     * no permission attached.
     */
    public bugreport(main m) {
        super("bugreport");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        // Console senders get no reply at all.
        if(commandSender instanceof ProxiedPlayer) {
            String server = ((ProxiedPlayer) commandSender).getServer().getInfo().getName();
            ProxiedPlayer player = (ProxiedPlayer)commandSender;
            int ping = player.getPing();
            String nome = player.getName();
            // A report needs at least one word, so an empty argument array only sends the
            // configured missing-arguments message.
            if(args.length == 0) {
                player.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', main.getInstance().getConfig().getString("messages.bugreport.missing-arguments"))).create());
                return;
            }
            if(args.length >= 1) {
                String message = "";
                // Every argument gets a trailing space, so "lag spike" becomes "lag spike " before
                // escaping.
                for(int i = 0; i < args.length; i++ ) {
                    message += args[i] + " ";
                }
                // the notification is sent with parse_mode=HTML, so the player's text is escaped
                String escapedMessage = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                String notification = main.getInstance().getConfig().getString("messages.bugreport.telegram-notification");
                // replaceAll treats both strings as regex and replacement syntax; only the
                // player's message goes through quoteReplacement, so a $ or \ in it stays literal.
                notification = notification.replaceAll("%pname%", nome);
                notification = notification.replaceAll("%pping%", String.valueOf(ping));
                notification = notification.replaceAll("%server%", server);
                notification = notification.replaceAll("%message%", Matcher.quoteReplacement(escapedMessage));
                String done = main.getInstance().getConfig().getString("messages.bugreport.done-message");
                try {
                    // The whole filled-in notification is URL-encoded as the text parameter, while
                    // the token and chat ID are inserted as they appear in the config.
                    String url = "https://api.telegram.org/bot"+main.getInstance().getConfig().getString("telegram.botToken")+"/sendMessage?chat_id="+main.getInstance().getConfig().getString("telegram.chatID")+"&parse_mode=HTML"+"&text="+URLEncoder.encode(notification);
                    URL obj = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("GET");
                    con.setRequestProperty("User-Agent", "Mozzilla/5.0");
                    // Connecting and reading each wait at most 10 seconds, which bounds how long
                    // the command can block.
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                    // getResponseCode actually sends the request and blocks this command until
                    // Telegram answers or a timeout passes.
                    int responseCode = con.getResponseCode();

                    String responseMessage = con.getResponseMessage();

                    System.out.println("§7Response Message§8: §3"+responseMessage);

                    System.out.println("§7Response Code§8: §3"+responseCode);

                        // The body is read and then discarded; for an error status, getInputStream
                        // throws, which moves control to the catch block and its failure message.
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        String inputLine;
                        StringBuffer response = new StringBuffer();

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);

                        }
                        in.close();


                } catch (Exception e) {
                    e.printStackTrace();
                    player.sendMessage(new ComponentBuilder(ChatColor.RED + "Your bug report could not be sent.").create());
                    return;
                }
                // This is reached only when no exception occurred, so the log line and done
                // message mean Telegram answered successfully.
                System.out.println("§9Telegram Bug Reporter§8: §3" + nome + "§7 has sent a bug report!");
                player.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', done)).create());

            }
        }
    }
}
