/*
 * Stand-in for the BungeeCord proxy, which no registry serves. It does the proxy's part and no
 * more: the API's own PluginManager loads and enables the plug-ins in a folder, each line of
 * standard input "<sender> <command line>" is dispatched through it, and at the end of input each
 * plug-in is disabled. "console" has every permission; players are given as arguments,
 * name:server:ping:perm,perm. Arguments resource=version start the ApiStandIn in this JVM.
 * Usage: ProxyStandIn <plugins folder> [resource=version...] [player...]
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class ProxyStandIn extends ProxyServer {

    private final Logger logger = Logger.getLogger("Proxy");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, CommandSender> senders = new HashMap<>();
    private final File pluginsFolder;

    private ProxyStandIn(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        senders.put("console", sender(CommandSender.class, "CONSOLE", null, 0, Collections.emptyList()));
    }

    public static void main(String[] args) throws Exception {
        ProxyStandIn proxy = new ProxyStandIn(new File(args[0]));
        ProxyServer.setInstance(proxy);
        List<String> versions = new ArrayList<>();
        for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
            if (arg.contains("=")) {
                versions.add(arg);
            } else {
                String[] p = arg.split(":", -1);
                proxy.senders.put(p[0], sender(ProxiedPlayer.class, p[0], p[1], Integer.parseInt(p[2]), Arrays.asList(p[3].split(","))));
            }
        }
        if (!versions.isEmpty()) {
            ApiStandIn.start(versions.toArray(new String[0]));
        }
        proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] l = line.split(" ", 2);
            CommandSender sender = proxy.senders.get(l[0]);
            if (sender == null || l.length < 2 || !proxy.pluginManager.dispatchCommand(sender, l[1])) {
                System.out.println("Unknown sender or command: " + line);
            }
        }
        for (Plugin plugin : proxy.pluginManager.getPlugins()) {
            // Only each plug-in's onDisable is called here, not the rest of a real proxy's
            // shutdown.
            plugin.onDisable();
        }
        System.exit(0);
    }

    /** A player, or the console when server is null, that prints what it is sent. */
    private static <T> T sender(Class<T> type, String name, String server, int ping, List<String> permissions) {
        ServerInfo info = stub(ServerInfo.class, (method, args) -> method.equals("getName") ? server : null);
        Server connection = stub(Server.class, (method, args) -> method.equals("getInfo") ? info : null);
        return stub(type, (method, args) -> {
            switch (method) {
                case "getName": return name;
                case "getPing": return ping;
                case "getServer": return connection;
                case "hasPermission": return server == null || permissions.contains(args[0]);
                case "sendMessage":
                    // A real proxy sends the message to the client; here it is printed as "[name]
                    // text", and components become plain text without their formatting.
                    System.out.println("[" + name + "] " + (args[0] instanceof BaseComponent[] ? BaseComponent.toPlainText((BaseComponent[]) args[0]) : args[0]));
                    return null;
                default: return null;
            }
        });
    }

    /** Answers an interface by method name; a method with no answer is unsupported. */
    private static <T> T stub(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Object result = answer.apply(method.getName(), args);
            // Any method without an answer, other than sendMessage, throws
            // UnsupportedOperationException here, where the real servers and players return
            // values.
            if (result == null && !method.getName().equals("sendMessage")) {
                throw new UnsupportedOperationException(method.toString());
            }
            return result;
        }));
    }

    /**
     * Each proxy method built on this throws instead of doing what the real proxy does.
     */
    private static <T> T no() {
        throw new UnsupportedOperationException();
    }

    public String getName() { return "ProxyStandIn"; }
    public String getVersion() { return "stand-in"; }
    /**
     * Returns the key itself rather than the proxy's translated and formatted message.
     */
    public String getTranslation(String name, Object... args) { return name; }
    public Logger getLogger() { return logger; }
    public Collection<ProxiedPlayer> getPlayers() { return no(); }
    public ProxiedPlayer getPlayer(String name) { return no(); }
    public ProxiedPlayer getPlayer(UUID uuid) { return no(); }
    public Map<String, ServerInfo> getServers() { return no(); }
    public ServerInfo getServerInfo(String name) { return no(); }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConfigurationAdapter getConfigurationAdapter() { return no(); }
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { no(); }
    public ReconnectHandler getReconnectHandler() { return no(); }
    public void setReconnectHandler(ReconnectHandler handler) { no(); }
    public void stop() { no(); }
    public void stop(String reason) { no(); }
    public void registerChannel(String channel) { no(); }
    public void unregisterChannel(String channel) { no(); }
    public Collection<String> getChannels() { return no(); }
    public String getGameVersion() { return no(); }
    public int getProtocolVersion() { return no(); }
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return no(); }
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return no(); }
    public CommandSender getConsole() { return senders.get("console"); }
    public File getPluginsFolder() { return pluginsFolder; }
    public TaskScheduler getScheduler() { return no(); }
    public int getOnlineCount() { return no(); }
    public void broadcast(String message) { no(); }
    public void broadcast(BaseComponent... message) { no(); }
    public void broadcast(BaseComponent message) { no(); }
    public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    /**
     * A new stub on each call: commands are never logged and any other setting throws, while the
     * real proxy reads them from its config.
     */
    public ProxyConfig getConfig() { return stub(ProxyConfig.class, (method, args) -> method.equals("isLogCommands") ? false : null); }
    public Collection<ProxiedPlayer> matchPlayer(String match) { return no(); }
    public Title createTitle() { return no(); }
    public Unsafe unsafe() { return no(); }
}
