package amazon.ht2.mini.mom;

import amazon.ht2.mini.trails.core.TrailsException;
import amazon.ht2.mini.util.WorkspaceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * This class encapsulates information about the current operating system.
 */
public final class BrazilPlatformType {

  /**
   * The current platform type, or null if it hasn't been computed yet.
   */
  private static BrazilPlatformType currentPlatform = null;

  /*
   * The name of the platform.
   */
  private String type;

  /**
   * Constructs this instance from a platform name.
   */
  public BrazilPlatformType(String type) {
    super();
    this.type = type;
  }

  /**
   * Returns the platform for the current operating system, or windowsPlatform if 
   * the operating system is not Linux.
   *
   * @return the current platform
   */
  public static BrazilPlatformType getPlatform(String os, 
                                               BrazilPlatformType windowsPlatform) 
      throws TrailsException {
    // Off Linux the script is never run and the cache is untouched; windowsPlatform is returned as
    // given.
    if (!WorkspaceUtils.isLinux(os)) {
      return windowsPlatform;
    }

    // If this is the first time calling this method, call the brazil platform
    // script to determine the current platform.

    if (currentPlatform == null) {
        currentPlatform = callBrazilPlatformScript();
    }
    return currentPlatform;
  }

  /**
   * Unlike BrazilFlavorType, any name is accepted and a new instance is built each time.
   */
  public static BrazilPlatformType valueOf(String type) {
    return new BrazilPlatformType(type);
  }

  /**
   * Calls the get-current-platform script, and returns the platform it reports.
   *
   * @return the platform type for the current platform.
   */
  private static BrazilPlatformType callBrazilPlatformScript() throws TrailsException {

    final String brazilToVersionSetPlatformProgram =
        "/apollo/env/SDETools/bin/get-current-platform";

    Process p = null;
    String platform;

    try {
      p = Runtime.getRuntime().exec(brazilToVersionSetPlatformProgram);
      BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
      // Only the first line of the script's output is used as the platform name; with no output it
      // is null.
      platform = r.readLine();

      // Output is read before waiting, so the script is not left blocked on a full pipe.
      int exitValue = p.waitFor();
      if (exitValue != 0) {
        // This exception is caught just below and wrapped again, with its message prefixed.
        throw new TrailsException(
            "Unable to determine current platform.  " + brazilToVersionSetPlatformProgram +
            " returned exit code: " + exitValue);
      }

    } catch (Exception e) {
      throw new TrailsException("Unable to determine current platform: " + e.getMessage(), e);
    }
    finally {
        // Runs on success too, so the child process is always torn down.
        if (p != null)
            p.destroy();
    }

    return new BrazilPlatformType(platform);
  }

  /**
   * Indicates whether this object is equal to rhs.
   */
  @Override
  public boolean equals(Object rhs) {
    if (!(rhs instanceof BrazilPlatformType)) {
      return false;
    }
    BrazilPlatformType platformType = (BrazilPlatformType) rhs;
    return this.type.equals(platformType.type);
  }

  /**
   * Returns the type as a string.
   */
  public String getType() {
    return this.type;
  }

  /**
   * Returns the hash code for this class.
   */
  @Override
  public int hashCode() {
    return this.type.hashCode();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return this.getClass().getName() + ": type=" + type;
  }
}
