/*
 * Stand-in for the Telegram Bot API and SpigotMC's update API, which can't be reached from here:
 * an HTTPS server on 127.0.0.1:443. Its key pair is made by keytool at the first start, in the
 * key store that javax.net.ssl.trustStore names, so the plug-in's JVM, given that trust store
 * and jdk.net.hosts.file=stubs/hosts, reaches it at the plug-in's own URLs.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ApiStandIn {

    /** The messages delivered through sendMessage: chat id, parse mode and text. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    /** Starts the server with the latest versions of resources, each given as resource=version. */
    public static void start(String... versions) throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (!Files.exists(Paths.get(store))) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store, "-storepass", password,
                    "-storetype", "PKCS12", "-keyalg", "RSA", "-dname", "CN=stand-in", "-validity", "3650",
                    "-ext", "SAN=dns:api.telegram.org,dns:api.spigotmc.org").inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        Map<String, String> latest = new HashMap<>();
        for (String version : versions) {
            String[] pair = version.split("=");
            latest.put(pair[0], pair[1]);
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                query.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
            String path = exchange.getRequestURI().getPath();
            String body = null;
            if (path.matches("/bot[^/]+/sendMessage")) {
                messages.add(new String[] {query.get("chat_id"), query.get("parse_mode"), query.get("text")});
                System.out.println("Telegram stand-in, to chat " + query.get("chat_id") + ": " + query.get("text"));
                body = "{\"ok\":true,\"result\":" + new Gson().toJson(query) + "}";
            } else if (path.equals("/legacy/update.php")) {
                body = latest.get(query.get("resource"));
            }
            byte[] bytes = String.valueOf(body).getBytes("UTF-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public static void stop() {
        server.stop(0);
    }
}
