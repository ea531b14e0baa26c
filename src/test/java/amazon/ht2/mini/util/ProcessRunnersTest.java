/*
 * Runs a shell command with known output through both process wrappers, checking that each reports
 * stdout, stderr and exit code, and that waiting on a slow process gives up at a timeout.
 */
package amazon.ht2.mini.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.brazil.util.process.ProcessResult;

import org.junit.Test;

public class ProcessRunnersTest {
    /**
     * The command writes "out" to stdout and "err" to stderr and exits with 3, so each value the
     * wrappers return can be checked exactly.
     */
    private static final String[] COMMAND = {"sh", "-c", "echo out; echo err >&2; exit 3"};

    @Test
    public void processResultGivesOutputAndExitCodeOrTimesOut() throws Exception {
        ProcessResult result = new ProcessResult(new ProcessBuilder(COMMAND).start());
        assertEquals("out\n", result.getSTDOUT());
        assertEquals("err\n", result.getSTDERR());
        assertEquals(3, result.getReturnCode());

        ProcessResult slow = new ProcessResult(new ProcessBuilder("sleep", "30").start());
        long start = System.currentTimeMillis();
        try {
            // The 30-second sleep outlasts the 300 ms wait, so waitFor throws InterruptedException
            // instead of returning.
            slow.waitFor(300);
            fail("the timeout did not fire");
        } catch (InterruptedException e) {
            // The loose 10-second bound only shows that the call returned long before the sleep
            // ended, and the return code is still -1 because the process never exited.
            assertTrue(System.currentTimeMillis() - start < 10000);
            assertEquals(-1, slow.getReturnCode());
        }
    }

    @Test
    public void execStoresOutputOnlyWhenAsked() {
        // Passing true keeps both streams, so the output can be read afterwards.
        ProcessUtils.ProcessResult stored = ProcessUtils.exec(COMMAND, true);
        assertEquals("out\n", stored.getStdOut());
        assertEquals("err\n", stored.getStdErr());
        assertEquals(3, stored.getResultCode());
        // Passing false leaves stdout empty, but the exit code is still reported.
        ProcessUtils.ProcessResult drained = ProcessUtils.exec(COMMAND, false);
        assertEquals("", drained.getStdOut());
        assertEquals(3, drained.getResultCode());
    }
}
