/*
 * Launches python3 stubs/http_services.py with the given arguments as a child process, learns its
 * port from the first line the child prints, and destroys the process on close. Because the script
 * path is relative, tests must run from the project root. Being Closeable, it fits
 * try-with-resources.
 */
package testsupport;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs one of the HTTP stand-ins of stubs/http_services.py for a test. */
public final class StandIn implements Closeable {
    private final Process process;
    public final int port;

    private StandIn(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    /** Starts a service, such as ("package-master", dir), on a free port. */
    public static StandIn start(String... args) throws IOException {
        List<String> cmd = new ArrayList<String>(Arrays.asList("python3", "stubs/http_services.py"));
        cmd.addAll(Arrays.asList(args));
        // Discarding stderr keeps an unread pipe from filling up and blocking the child.
        Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Blocks until the child prints a line or closes stdout; null means it exited first. A
        // line of "listening on 12345" yields port 12345.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening on ")) {
            process.destroy();
            throw new IOException("stand-in " + args[0] + " did not start: " + line);
        }
        return new StandIn(process, Integer.parseInt(line.substring("listening on ".length())));
    }

    public URL url() throws MalformedURLException {
        return new URL("http://127.0.0.1:" + port + "/");
    }

    @Override
    public void close() {
        // destroy asks the process to end but does not wait for it to exit.
        process.destroy();
    }
}
