/*
 * Runs a program with System.out redirected into an in-memory buffer and returns what it printed.
 * The finally block restores the original stream even when the program throws, and then the
 * exception propagates and no text is returned.
 */
package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Captures what a program's main writes to stdout. */
public final class Output {
    public interface Program {
        void run() throws Exception;
    }

    public static String of(Program program) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush pushes each println into the buffer. toString decodes the bytes with the
        // platform default charset.
        System.setOut(new PrintStream(out, true));
        try {
            program.run();
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }
}
