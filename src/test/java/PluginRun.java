import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The proxy stand-in in its own JVM, loading the packaged jar from a new plugins folder. */
class PluginRun {

    final Path config;
    private final Path plugins;
    private Process process;
    private BufferedReader out;
    private Writer in;
    private final StringBuilder output = new StringBuilder();

    PluginRun() throws IOException {
        plugins = Files.createTempDirectory("plugins");
        Files.copy(Paths.get(System.getProperty("jar")), plugins.resolve("plugin.jar"));
        config = plugins.resolve("TelegramBungeeBugReport/config.yml");
    }

    /** Starts the proxy with the players given. */
    PluginRun start(String... players) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/test-classes" + java.io.File.pathSeparator + new String(Files.readAllBytes(Paths.get("target/classpath.txt"))).trim()));
        for (String key : new String[] {"jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
            command.add(1, "-D" + key + "=" + System.getProperty(key));
        }
        command.add("ProxyStandIn");
        command.add(plugins.toString());
        command.addAll(Arrays.asList(players));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        in = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
        return this;
    }

    /** Reads the output up to the first line that holds the text. */
    String await(String text) throws IOException {
        for (String line; (line = out.readLine()) != null; ) {
            output.append(line).append('\n');
            if (line.contains(text)) {
                return output.toString();
            }
        }
        throw new AssertionError("no \"" + text + "\" in:\n" + output);
    }

    /** Types the command lines, ends the input and returns all the proxy printed. */
    String stop(String... lines) throws Exception {
        for (String line : lines) {
            in.write(line + "\n");
        }
        in.close();
        for (String line; (line = out.readLine()) != null; ) {
            output.append(line).append('\n');
        }
        process.waitFor();
        return output.toString();
    }
}
