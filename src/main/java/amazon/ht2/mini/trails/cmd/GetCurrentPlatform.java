package amazon.ht2.mini.trails.cmd;

import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.trails.core.TrailsException;
import amazon.ht2.mini.trails.k.WorkspaceK;

/**
 * This class is responsible for printing the current Brazil platform.
 */
public final class GetCurrentPlatform {

  /**
   * @param args unused
   *
   * @throws TrailsException if an error occurs
   */
  public static void main(String [] args) throws TrailsException {
    final String javaPlatform = System.getProperty("os.name");

    long start = System.currentTimeMillis();
    // Maps the JVM os.name to a platform type, falling back to WorkspaceK.DEFAULT_PLATFORM. Timing
    // goes to stderr so stdout holds only the platform name.
    final String brazilPlatform = BrazilPlatformType.getPlatform(javaPlatform, WorkspaceK.DEFAULT_PLATFORM).getType();
    System.out.println(brazilPlatform);
    long finish = System.currentTimeMillis();

    // Output elapsed time.
    System.err.println("Took " + (finish - start) + " ms.");
  }
}
