package com.amazon.brazil.util.process;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The result of a process.  
 */
public class ProcessResult {
	private final Process process;
	private final StreamWatcher stdout;
	private final StreamWatcher stderr;
	/**
	 * Stays -1 until waitFor finishes, and is reset to -1 when the wait is interrupted or times
	 * out.
	 */
	private int  returnCode = -1;
	private boolean completed = false;
	public ProcessResult(Process process) {
		this.process = process;
		stdout = new StreamWatcher(process.getInputStream());
		stderr = new StreamWatcher(process.getErrorStream());
		// Both streams are drained on their own threads from construction, so a process that fills
		// either pipe is not left blocked waiting for a reader.
		stdout.start();
		stderr.start();
	}
	public int getReturnCode() {
		waitFor();
		return returnCode;
	}
	/**
	 * Wait for the process to complete if it hasn't already, then get its
	 * output as a String.
	 */
	public String getSTDOUT() {
		waitFor();
	    return stdout.getResult();
	}
	/**
	 * Wait for the process to complete if it hasn't already, then get its
	 * error output as a String.
	 */
    public String getSTDERR() {
    	waitFor();
	    return stderr.getResult();
	}
    /**
     * Wait for the process to complete if it hasn't already.
     * <p>
     * Any {@link InterruptedException} is caught and re-thrown as a runtime error.
     */
    public int waitFor() {
    	try {
	        return waitFor(null);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * The same as {@link #waitFor()} but specifying a timeout (in milliseconds).
     */
    public int waitFor(int timeoutMillis) throws InterruptedException {
        // Boxing selects the private Integer overload, where null means no timeout.
        return waitFor(new Integer(timeoutMillis));    	
    }
    
	/**
	 * The same as {@link #waitFor()} with an optional timeout.  If the timeout expires, then the
	 * process is destroyed and an InterruptedException is thrown.
	 */
	private int waitFor(Integer timeoutMillis) throws InterruptedException {
		// completed is set even after a timeout, so later calls return -1 at once instead of
		// waiting again.
		if (completed) {
			return returnCode;
		}
		
		// Schedule the interruption before joining the output threads.
		// If the process times out, then it will be interrupted, which
		// hopefully will also interrupt the join calls.
	    Timer timer = null;
		try {
            if (timeoutMillis != null) {
                timer = new Timer();
                // When the timer fires it interrupts this calling thread, which makes
                // process.waitFor throw InterruptedException.
                timer.schedule(new InterruptScheduler(Thread.currentThread()), timeoutMillis);
            }
            returnCode = process.waitFor();
        } catch (InterruptedException e) {
            returnCode = -1;
            // Destroying the process ends its output streams, which lets the joins below return.
            process.destroy();
            throw e;
        } finally {
            completed = true;
            try {
                stdout.join();
                stderr.join();
            } finally {
                // Cancel the Timer, even when a join is interrupted.
                if (timer != null) {
                    // Cancelling stops the timer thread, so it cannot interrupt the caller after the
                    // wait has returned.
                    timer.cancel();
                }
            }
        }
		return returnCode;
    }
	
	/**
	 * Watches an InputStream (stdout or stderr) on its own thread
	 * and offers a getResult method that will contain the output as 
	 * a String.
	 */
	private static class StreamWatcher extends Thread {
		private final InputStream input;
		private final StringBuilder output = new StringBuilder();
		private Throwable exception;
		public StreamWatcher(InputStream input) {
			this.input = input;
		}
		public String getResult() {
			// A read failure is kept on the watcher thread and surfaces only here, when the output
			// is requested.
			if (exception != null) {
				throw new RuntimeException("While monitoring process output: ", exception);
			}
			return output.toString();
		}
		public void run() {
			try {
                Reader in = null;
                try {
                    // Use UTF-8 to force consistency across platforms.
                    in = new InputStreamReader(input, "UTF-8");
                    char [] buff = new char [ 8192 ];
                    int len;
                    while ((0 < (len = in.read(buff)))) {
                        output.append(buff, 0, len);
                    }
                } finally {
                    if (null != in) {
                        in.close();
                    }
                }
            } catch (Exception error) {
                exception = error;
            } catch (Error error) {
                exception = error;
                // Errors are recorded and also rethrown so the watcher thread dies; other
                // exceptions are only recorded.
                throw error;
            }
		}
	}
	/**
	 * Interrupts a target thread when the timer executes.
	 */
	private static class InterruptScheduler extends TimerTask {
		private final Thread target;
		public InterruptScheduler(Thread target) {
			this.target = target;
		}
        @Override
        public void run() {
        	target.interrupt();        	
        }
	}
}
