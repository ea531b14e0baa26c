package amazon.ht2.mini.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** A collection of utilities to manage process execution */
public final class ProcessUtils {

    /**
     * One drainer per output stream, each on its own thread, so the child cannot block on one full
     * pipe while the other is being read.
     */
    private static class StreamDrainer implements Runnable {

        private final boolean collectOutput;
        private final StringBuilder output;
        private final InputStream stream;

        private StreamDrainer(final InputStream stream, final boolean collectOutput) {
            this.stream = stream;
            this.collectOutput = collectOutput;
            this.output = new StringBuilder();
        }

        /**
         * Synchronised with the appends in run, so a reader sees whole lines.
         */
        public synchronized String getOutput() {
            return this.output.toString();
        }

        // If we're not collecting output, we still need to drain all other output.
        // Stop reading and finish at the end of input.
        public void run() {
            try {
                if (this.collectOutput) {
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(this.stream));

                    // Line endings are normalised to "\n", and a final line without a terminator
                    // still gets one.
                    String currString = reader.readLine();
                    while (currString != null) {
                        synchronized (this) {
                            this.output.append(currString);
                            this.output.append("\n");
                        }
                        currString = reader.readLine();
                    }
                    reader.close();
                } else {
                    // Bytes are read and discarded until end of stream so the child never blocks
                    // on a full pipe.
                    while (this.stream.read() != -1) {}
                }
            // quietly swallow IO exceptions
            } catch (IOException e) {}
        }
    }


    /** Holds the output and result code of a finished process */
    public static class ProcessResult {

        private final int resultCode;
        private final String stdErr;
        private final String stdOut;

        private ProcessResult(final String stdOut, final  String stdErr, final int resultCode) {
            this.stdOut = stdOut;
            this.stdErr = stdErr;
            this.resultCode = resultCode;
        }

        /**
         * Creates a process result
         *
         * @param stdOut process output text
         * @param stdErr process error text
         * @param resultCode process result code
         * @return a process result instance
         */
        public static ProcessResult getInstance(
                final String stdOut,
                final String stdErr,
                final int resultCode) {

            return new ProcessResult(stdOut, stdErr, resultCode);
        }

        /**
         * @return the resultCode
         */
        public int getResultCode() {
            return this.resultCode;
        }

        /**
         * @return the stdErr
         */
        public String getStdErr() {
            return this.stdErr;
        }

        /**
         * @return the stdOut
         */
        public String getStdOut() {
            return this.stdOut;
        }
    }

    private ProcessUtils() {}

    /**
     * Executes a subprocess and returns a ProcessResult. If storeOutput is true, the output is collected and saved
     * in the ProcessResult.
     */
    public static ProcessResult exec(final String[] command, final boolean storeOutput) {
        // A null envp makes the child inherit this process's environment.
        return exec(command, null, storeOutput);
    }

    /**
     * Executes a subprocess and returns a ProcessResult. If storeOutput is true, the output is collected and saved
     * in the ProcessResult.
     */
    public static ProcessResult exec(final String[] command, final String[] envp, final boolean storeOutput) {
        try {
            final Process process = Runtime.getRuntime().exec(command, envp);
            // Nothing is written to the child, so its stdin is closed at once.
            process.getOutputStream().close();

            // Drain stdout and stderr to avoid pipe filling up
            final StreamDrainer stdOutDrainer = new StreamDrainer(process.getInputStream(), storeOutput);
            final Thread stdOutThread = new Thread(stdOutDrainer);
            stdOutThread.start();

            final StreamDrainer stdErrDrainer = new StreamDrainer(process.getErrorStream(), storeOutput);
            final Thread stdErrThread = new Thread(stdErrDrainer);
            stdErrThread.start();

            // Both drainers are joined after waitFor so the output is complete before it is read;
            // the joins also make their writes visible here.
            final int resultCode = process.waitFor();
            stdOutThread.join();
            stdErrThread.join();
            process.getInputStream().close();
            process.getErrorStream().close();
            return ProcessResult.getInstance(stdOutDrainer.getOutput(), stdErrDrainer.getOutput(), resultCode);
        } catch (IOException e) {
            // Launch failures and interrupts become unchecked exceptions, so callers never see
            // checked exceptions.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
