/*
 * Keeps one long-running brazil-package-cache child process per JVM and exchanges text messages
 * with it. exec writes a message followed by a blank line to the process's stdin, then reads
 * stdout until the reply's own blank line. All state is static, and the methods that touch the
 * process are synchronized on the class, so concurrent callers take turns and each reply belongs
 * to the request that produced it. The process starts lazily on the first exec, and a background
 * thread drains stderr into the configured log or System.err. destroyProcess closes the streams
 * and waits for exit; the next exec then starts a fresh process.
 */
package amazon.ht2.mini.attocache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

public class BrazilPackageCacheProcess {
	private static final String[] BPC_COMMAND = new String[] { "/apollo/env/SDETools/bin/brazil-package-cache" };
	/**
	 * A null value means no process is running; the stream fields only refer to a live process
	 * while this is non-null.
	 */
	private static Process bpcProcess = null;
	private static OutputStream send;
	private static InputStream receive;
	private static InputStream error;
	private static boolean isDebug = false;
	private static Thread errorThread;
	private static Log log = null;
	private static boolean hookAdded = false;

	private static synchronized void initializeProcess() throws IOException {
		// Reuse the running process. destroyProcess resets this field to null, so the next call
		// starts a new process; so does a process that has died.
		if (bpcProcess != null && !bpcProcess.isAlive()) {
			destroyProcess();
		}
		if (bpcProcess != null) {
			return;
		}
		bpcProcess = Runtime.getRuntime().exec(BPC_COMMAND);
		send = bpcProcess.getOutputStream();
		receive = bpcProcess.getInputStream();
		error = bpcProcess.getErrorStream();

		errorThread = new Thread() {
			@Override
			public void run() {
				String line = null;
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(error));
					// Draining stderr keeps the child from stalling on a full error pipe; the loop
					// ends when the stream closes or a read fails.
					while ((line = reader.readLine()) != null) {
						if (log == null) {
							System.err.println(line);
						} else {
							log.warn(line);
						}
					}
				} catch (Exception e) {
					// swallow and continue
				}
			}
		};
		// A daemon, like the process's other readers, so a program can exit while the process
		// is still running; the shutdown hook then stops it.
		errorThread.setDaemon(true);
		errorThread.start();
		// Whether messages and replies are echoed is re-read from the BPC_DEBUG environment
		// variable each time a process starts.
		isDebug = "true".equalsIgnoreCase(System.getenv("BPC_DEBUG"));
		if (isDebug) {
			if (log == null) {
				System.out.println("======= DEBUG >: " + isDebug);
			} else {
				log.debug("======= DEBUG >: " + isDebug);
			}
		}
		// One hook, registered with the first process, closes the streams and waits for the
		// current process at JVM exit.
		if (!hookAdded) {
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					BrazilPackageCacheProcess.destroyProcess();
				}
			});
			hookAdded = true;
		}
	}

	public static synchronized void destroyProcess() {
		if (null == bpcProcess) {
			return;
		}
		try {
			send.close();
		} catch (Exception e) {
		}
		try {
			receive.close();
		} catch (Exception e) {
		}
		try {
			error.close();
		} catch (Exception e) {
		}
		try {
			// Stdin is closed before this call, which gives the child end-of-input; the call then
			// blocks until the child exits.
			bpcProcess.waitFor();
		} catch (Exception e) {
		}
		bpcProcess = null;
	}

	public static synchronized String exec(String message) throws IOException {
		StringBuffer fromStream = new StringBuffer();
		initializeProcess();
		// The trailing blank line marks the end of the request; getBytes uses the platform default
		// charset.
		send.write((message + "\n\n").getBytes());
		send.flush();
		if (isDebug) {
			if (log == null) {
				System.out.println(message);
			} else {
				log.debug(message);
			}
		}

		// A response ends with an empty line ('\r' is ignored)
		boolean oneReturn = false;
		boolean isFinished = false;
		int chr;
		// Example: for the bytes o, k, \r, \n, \r, \n, the first newline sets oneReturn, the \r
		// leaves it set, and the second newline ends the loop. The returned text keeps the
		// newlines and carriage returns. If the stream ends first, whatever was read is returned.
		while (!isFinished && ((chr = receive.read()) != -1)) {
			// Each byte becomes one char, so multi-byte characters are not decoded.
			fromStream.append((char) chr);
			switch ((char) chr) {
			case '\n':
				if (oneReturn) {
					isFinished = true;
				} else {
					oneReturn = true;
				}
				break;
			case '\r':
				break;
			default:
				oneReturn = false;
				break;
			}
		}
		if (isDebug) {
			if (log == null) {
				System.out.println(fromStream);
			} else {
				log.debug(fromStream);
			}
		}
		return fromStream.toString();
	}

	public static boolean isAvailable() {
		// Checks only that the command file exists, not that it can be run.
		return new File(BPC_COMMAND[0]).exists();
	}

	public static Log getLog() {
		return log;
	}

	public static void setLog(Log log) {
		// The log is read by the stderr thread and by the debug output; while it is null, output
		// goes to System.err or System.out.
		BrazilPackageCacheProcess.log = log;
	}

	/**
	 * Manual check: sends two sample requests, prints each reply and its round-trip time, then
	 * stops the process.
	 */
	public static void main(String[] args) {
		System.out.println("Is available: " + isAvailable() + "\n");
		String message =

		"  { \"id\": 1, \n"
				+ "    \"method\": \"PackageCache.cachePackageConfig\", \n"
				+ "    \"params\": [{ \n"
				+ "    \"packageName\":    \"BrazilTools\", \n"
				+ "    \"packageVersion\": \"2.1.39.40\", \n"
				+ "    \"platform\":       \"X86_LINUX_GCC32_GLIBC23\", \n"
				+ "}] \n" + "}";

		try {
			long start = System.currentTimeMillis();
			String response = exec(message);
			System.out.print(response);
			long end = System.currentTimeMillis();
			System.out.println("Time to execute: " + (end - start) + "ms");

			message = "  { \"id\": 1, \n"
					+ "    \"method\": \"PackageCache.arePackageComponentsCached\", \n"
					+ "    \"params\": [{ \n"
					+ "    \"packageName\":    \"BrazilTools\", \n"
					+ "    \"packageVersion\": \"2.1.39.40\", \n"
					+ "    \"platform\":       \"X86_LINUX_GCC32_GLIBC23\", \n"
					+ "    \"flavor\":         \"DEV.STD.PTHREAD\", \n"
					+ "    \"components\":       [\"lib\", \"perl\", \"bin\"], \n"
					+ "}] \n" + "}";

			start = System.currentTimeMillis();
			response = exec(message);
			System.out.print(response);
			end = System.currentTimeMillis();
			System.out.println("Time to execute: " + (end - start) + "ms\n");

		} catch (IOException e) {
			e.printStackTrace();
		}
		destroyProcess();
	}
}
