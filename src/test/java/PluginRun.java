import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The proxy stand-in in its own JVM, loading the packaged jar from a plugins folder of its own. */
class PluginRun {

    private final Path plugins = Files.createTempDirectory("plugins");
    final Path config = plugins.resolve("TelegramBungeeBugReport/config.yml");
    private final StringBuilder output = new StringBuilder();
    private Process process;
    private BufferedReader out;

    PluginRun() throws IOException {
        Files.copy(Paths.get(System.getProperty("jar")), plugins.resolve("plugin.jar"));
    }

    /** Starts the proxy with the arguments given after its plugins folder. */
    PluginRun start(String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", "target/test-classes:" + new String(Files.readAllBytes(Paths.get("target/classpath.txt"))).trim()));
        for (String key : new String[] {"jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
            command.add(1, "-D" + key + "=" + System.getProperty(key));
        }
        command.add("ProxyStandIn");
        command.add(plugins.toString());
        command.addAll(Arrays.asList(args));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        return this;
    }

    /** Reads the output up to the first line that holds the text, or to its end; returns all read. */
    String await(String text) throws IOException {
        for (String line; (line = out.readLine()) != null; ) {
            output.append(line).append('\n');
            if (line.contains(text)) {
                break;
            }
        }
        return output.toString();
    }

    /** Types the command lines, ends the input and returns all that the proxy printed. */
    String stop(String... lines) throws IOException {
        Writer in = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
        for (String line : lines) {
            in.write(line + "\n");
        }
        in.close();
        return await("\n"); // no line holds a line break: reads to the end
    }
}
