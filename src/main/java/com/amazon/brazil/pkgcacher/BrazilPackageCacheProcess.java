package com.amazon.brazil.pkgcacher;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Owns one brazil-package-cache child, started on the first exec and stopped after 300 seconds
 * without a request; a later exec starts a new one. Requests go to its stdin, and responses come
 * from its stdout.
 */
public class BrazilPackageCacheProcess {
  private static Logger log = Logger.getLogger(BrazilPackageCacheProcess.class.getName());

  private static File formatFile;

  // Make it easier to debug bpc/Java interaction issues.
  static {
    // Raises the level only when it is unset or less verbose than FINE.
    if(
      "true".equalsIgnoreCase(System.getenv("BPC_DEBUG")) &&
      (log.getLevel() == null || log.getLevel().intValue() > Level.FINE.intValue())
    ) {
      log.setLevel(Level.FINE);
    }
  }

  /**
   * By default, we'll start the bpc process like this: </br>
   * bpcCommand  = <br>
   * { <br>
   * "/apollo/env/SDETools/bin/brazil-package-cache", <br>
   * "--version",           "1", <br>
   * "--logLevel",          "/apollo/env/SDETools/etc/bpc-log-format.conf", <br>
   * "--metricsFile",       System.getenv("PACKAGE_CACHE_METRICS_FILE")<br>
   * }<br>
   * <p>
   */
  static final String[] DEFAULT_BPC_COMMAND;

  static {
    // Create the command array
    ArrayList<String> cmd = new ArrayList<String>();
    cmd.add("/apollo/env/SDETools/bin/brazil-package-cache");
    cmd.add("--version");
    cmd.add("1");
    cmd.add("--logLevel");
    cmd.add("/apollo/env/SDETools/etc/bpc-log-format.conf");

    // Optionally add metricsFile switch
    String metricsFile = System.getenv("PACKAGE_CACHE_METRICS_FILE");
    // Read once at class load; later changes to the variable have no effect.
    if(metricsFile != null) {
      cmd.add("--metricsFile");
      cmd.add(metricsFile);
    }

    DEFAULT_BPC_COMMAND = cmd.toArray(new String[0]);
  }

  private final String[] bpcCommand;
  private Process bpcProcess = null;
  private OutputStream send;
  private InputStream receive;
  private InputStream error;

  // A daemon, like the stderr reader, so a program can exit; the shutdown hook stops the process.
  private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, r -> {
    Thread thread = new Thread(r);
    thread.setDaemon(true);
    return thread;
  });
  private ScheduledFuture<?> processCanceler = null;
  private ProcessDestroyer destroyer;
  private Thread errorThread;

  /**
   * Creates a representation of a running brazil-package-cache process. <br>
   * each method call against the cache is performed by writing or reading
   * to the process' standard in/out.
   */
  public BrazilPackageCacheProcess() {
    this(DEFAULT_BPC_COMMAND);
  }

  public BrazilPackageCacheProcess(String[] bpcCommand) {
    this.bpcCommand = bpcCommand;
    destroyer = new ProcessDestroyer(this);

    // Set it up to get destroyed in the event the JVM terminates
    Runtime.getRuntime().addShutdownHook(new Thread(destroyer));
  }


  private synchronized void initializeProcess() throws IOException {
    // A process that has died is released, and a new one started.
    if(bpcProcess != null && !bpcProcess.isAlive()) {
      destroyProcess();
    }
    if(bpcProcess != null) {
      return;
    }

    if(log.isLoggable(Level.FINE)) {
      StringBuilder msg = new StringBuilder("Starting cache process as:");

      for(String s : bpcCommand) {
        msg.append(" '").append(s).append("'");
      }

      log.fine(msg.toString());
    }

    bpcProcess = Runtime.getRuntime().exec(bpcCommand);

    send = bpcProcess.getOutputStream();
    receive = bpcProcess.getInputStream();
    error = bpcProcess.getErrorStream();

    // Forwards the process' log output from STDERR to our logger.
    errorThread = new Thread() {
      public void run() {
        try {
          BufferedReader reader = new BufferedReader(new InputStreamReader(error));
          String line;

          while((line = reader.readLine()) != null) {
            // The expected line form is "LEVEL message"; for example, "WARN disk low" logs "disk
            // low" at WARNING.
            String[] parts = line.split(" ", 2); // Yields MSG_LEVEL, MESSAGE_CONTENT

            // Log according to appropriate level.
            // Note; bpc logs messages to STDERR, so don't be fooled by the
            // log method, no errors will be reported to STDOUT from that
            // program.
            try {
              Level level = levelMap.get(parts[0]);
              String msg = parts[1];
              log.log(level, msg);
            } catch(Exception e) { // Anticipated, level can be unknown or there could be fewer than 2 parts
              log.warning("Unexpected output from brazil-package-cache: " + line);
            }
          }
        }
        catch(Exception e) { /* Ignored. Thread shutting down. */ }
      }
    };

    errorThread.setDaemon(true);
    errorThread.start();

    log.fine("Debug logging enabled");
  }

  /*
  * Release resources consumed by bpcProcess
  */
  public synchronized void destroyProcess() {

    if(null == bpcProcess) {
      return;
    }

    log.fine("Stopping " + (bpcCommand[0]));
    String msg = "During BrazilPackageCacheProcess.destroyProcess():";

    try {
      // Each close has its own try, so one failure does not skip the remaining cleanup.
      send.close();
    } catch(Exception e) { log.log(Level.SEVERE, msg, e); }

    try {
      receive.close();
    } catch(Exception e) { log.log(Level.SEVERE, msg, e); }

    try {
      error.close();
    } catch(Exception e) { log.log(Level.SEVERE, msg, e); }

    try {
      // Blocks, with this object's lock held, until the child exits.
      bpcProcess.waitFor();
    } catch(Exception e) { log.log(Level.SEVERE, msg, e); }

    // A null process makes the next exec start a fresh one.
    bpcProcess = null;
  }


  /**
   * @param request - a JSON request of the form
   * <pre>{ "method" : "PackageCache.cachePackageConfig", "params" : [{ "packageName" : ...,
   * "packageVersion" : ..., "platform" : ... }]} </pre>
   * @return string returned to stdout by BrazilPackageCache, up to and including the first blank line
   * @throws IOException
   */

  public synchronized String exec(String request)
    throws IOException {
    StringBuffer response = new StringBuffer();

    // Stop the countdown.  We're going to Execute() no matter what happens
    // next.

    if(processCanceler != null) {
      // cancel(false) does not interrupt a destroyer that is already running; that one waits for
      // this lock.
      processCanceler.cancel(false);
    }

    try {
      initializeProcess();

      send.write(request.getBytes());
      // A blank line marks the end of the request, matching how the response is read back.
      send.write("\n\n".getBytes());
      send.flush();

      log.fine("Executed: " + request);

      int c;
      boolean almostDone = false;
      boolean done = false;

      // Reading stops at the first blank line, and '\r' does not reset the check, so "\n\r\n" also
      // ends it. At end-of-stream, whatever has arrived is returned.
      while(!done && ((c = receive.read()) != -1)) {
        // Each byte becomes one char, so multi-byte UTF-8 text is not decoded.
        response.append((char) c);

        switch((char) c) {
          case '\r':
            break;   // Ignore it.

          case '\n':
            if(almostDone) {
              done = true;
            } else {
              almostDone = true;
            }

            break;

          default:
            almostDone = false;
        }
      }
    } finally {
      // Whatever happens, start the timer now to destroy the process
      // if it stays idle for 300 seconds.
      processCanceler =
        scheduler.schedule(destroyer, 300, TimeUnit.SECONDS);
    }

    log.fine("Response: " + response);

    return response.toString();
  }

  public boolean isAvailable() {
    File executable = new File(bpcCommand[0]);
    return executable.exists() && executable.isFile();
  }

  private class ProcessDestroyer implements Runnable {
    private BrazilPackageCacheProcess process;

    public ProcessDestroyer(BrazilPackageCacheProcess owner) {
      process = owner;
    }

    public void run() { process.destroyProcess(); }
  }

  static Map<String,Level> levelMap;

  static {
    levelMap = new HashMap<String,Level>();
    levelMap.put("DEBUG", Level.FINE);
    levelMap.put("ERROR", Level.SEVERE);
    levelMap.put("INFO", Level.INFO);
    levelMap.put("WARN", Level.WARNING);

    levelMap = Collections.unmodifiableMap(levelMap);
  }
}
