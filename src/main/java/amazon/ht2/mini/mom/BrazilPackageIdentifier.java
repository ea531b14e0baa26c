package amazon.ht2.mini.mom;

/**
 * Instances of this class represent package names (in 'major version' format)
 * -- the string that's used in Versionset files.  An example of a package name
 * is 'Package1-1.'
 *
 */
public final class BrazilPackageIdentifier {
  private final String majorVersion;
  private final String packageIdentifier;
  private final String packageName;

  /*
   * Private, use getInstance().
   */
  private BrazilPackageIdentifier(String packageName, 
                                  String majorVersion) {
    this.packageName = packageName;
    this.majorVersion = majorVersion;
    // Kept precomputed because equals, hashCode and toString all use it, e.g. "Package1" and "1"
    // give "Package1-1".
    packageIdentifier = this.packageName + "-" + this.majorVersion;
  }

  /**
   * Returns an instance of this class from a package identifier -- <package
   * name>-<package major version>
   * 
   * @throws IllegalArgumentException
   *             if packageIdentifier is not valid.
   */
  public static BrazilPackageIdentifier getInstance(String packageIdentifier) {

    // right-to-left search allows package names that contain dashes
    int dash = packageIdentifier.lastIndexOf("-");
    if (dash == -1) {
      throw new IllegalArgumentException(
          "Malformed package identifier (missing dash): '" + packageIdentifier
              + "'");
    }
    String packageName = packageIdentifier.substring(0, dash);
    String majorVersion = packageIdentifier.substring(dash + 1);

    // The check runs over the whole identifier. A dash at either end fails it, so name and major
    // version are never empty, e.g. "Pkg-" and "-1" are rejected.
    if (!isValidMajorVersion(packageIdentifier)) {
      throw new IllegalArgumentException("Malformed package interface: '"
          + packageIdentifier + "'");
    }

    return new BrazilPackageIdentifier(packageName, majorVersion);
  }

  /**
   * Returns an instance of this class from a package name and a major version.
   * 
   * @throws IllegalArgumentException
   *             if packageName or majorVersion are malformed.
   */
  public static BrazilPackageIdentifier getInstance(String packageName,
                                                    String majorVersion) {
    // The parts are joined and re-split at the last dash, so ("A", "1-2") yields name "A-1" and
    // major version "2".
    return getInstance(packageName + "-" + majorVersion);
  }

  // overrides equals defined in Object.
  @Override
  public boolean equals(Object rhs) {
    // handle the easy two first
    if (rhs == null) {
      return false;
    }

    if (rhs instanceof BrazilPackageIdentifier) {
      String packId = ((BrazilPackageIdentifier) rhs).getPackageIdentifier();
      // Equality rests only on the combined identifier string.
      return packageIdentifier.equals(packId);
    }

    return false;
  }

  /**
   * Getter for majorVersion.
   */
  public String getMajorVersion() {
    return majorVersion;
  }

  /**
   * Getter for packageIdentifier -- the name plus the major version.
   */
  public String getPackageIdentifier() {
    return packageIdentifier;
  }

  /**
   * Returns the name of the package without the version.
   */
  public String getPackageName() {
    return packageName;
  }

  // overrides hashCode defined in Object.
  @Override
  public int hashCode() {
    return packageIdentifier.hashCode();
  }

  // overrides toString defined in Object.
  @Override
  public String toString() {
    return packageIdentifier;
  }
  
  /**
   * Checks that the given string is a valid major version.
   */
  private static boolean isValidMajorVersion(String maybeMajVer) {
    // Callers pass a string that contains a dash, so it is never empty here.
    int length = maybeMajVer.length();
  
    char firstChar = maybeMajVer.charAt(0);
    char lastChar = maybeMajVer.charAt(length - 1);
  
    if (!(Character.isLetter(firstChar) || Character.isDigit(firstChar))) {
      return false;
    }
    if (!(Character.isLetter(lastChar) || Character.isDigit(lastChar))) {
      return false;
    }
  
    for (int i = 1; i < length - 1; ++i) {
      char c = maybeMajVer.charAt(i);
  
      // isJavaLetterOrDigit also accepts '_' and '$', so those pass in the middle but not at
      // either end.
      if (!(Character.isJavaLetterOrDigit(c) || (c == '.') || (c == '-'))) {
        return false;
      }
    }
    return true;
  }
}
