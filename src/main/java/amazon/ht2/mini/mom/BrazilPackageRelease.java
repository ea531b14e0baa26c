package amazon.ht2.mini.mom;

/**
 * Instances of this class represent package versions on the package master.
 */
public final class BrazilPackageRelease {

  private final BrazilPackageIdentifier packageIdentifier;
  private final String version;

  /*
   * private constructor
   */
  private BrazilPackageRelease(BrazilPackageIdentifier packageIdentifier, 
                               String version) {
    this.packageIdentifier = packageIdentifier;
    this.version = version;
  }

  /**
   * Static factory: returns an instance of this class.
   */
  public static BrazilPackageRelease getInstance(
                                          BrazilPackageIdentifier packIdentifier,
                                          String packageVersion) {
    // The version is not checked against the identifier's major version.
    return new BrazilPackageRelease(packIdentifier,packageVersion);
  }
  
  public static BrazilPackageRelease getInstance(String packageName, String packageVersion) {
    BrazilPackageIdentifier packageIdentifier = 
      BrazilPackageIdentifier.getInstance(packageName, getMajorVersionFromFullVersion(packageVersion));
    return new BrazilPackageRelease(packageIdentifier,packageVersion);
  }
  
  public static String getMajorVersionFromFullVersion(String fullVersion) {
    String[] parts = fullVersion.split("\\.");
    if (parts.length < 3) {
      throw new IllegalArgumentException("Malformed package full version: '" + fullVersion + "'");
    }
    
    StringBuilder sb = new StringBuilder();
    sb.append(parts[0]);
    
    // the last two parts are not part of the major version, skip them
    final int endIndex = parts.length - 2;
    for (int i = 1; i < endIndex; i++) {
      sb.append(".");
      sb.append(parts[i]);
    }
    
    return sb.toString();
  }

  // overrides Object.equals
  @Override
  public boolean equals(Object rhs) {
    // check null and type
    if (rhs == null) {
      return false;
    }
    if (!(rhs instanceof BrazilPackageRelease)) {
      return false;
    }

    BrazilPackageRelease other = (BrazilPackageRelease) rhs;

    // check package identifier
    if (!other.getPackageIdentifier().equals(getPackageIdentifier())) {
      return false;
    }

    // check package version
    if (!other.getVersion().equals(getVersion())) {
      return false;
    }

    return true;
  }

  /**
   * Returns major version of a package as String. 
   */
  public String getMajorVersion() {
    return packageIdentifier.getMajorVersion();
  }

  /**
   * Returns the name of package.
   */
  public String getName() {
    return packageIdentifier.getPackageName();
  }

  /**
   * Returns the package identifier
   */
  public BrazilPackageIdentifier getPackageIdentifier() {
    return packageIdentifier;
  }

  /**
   * Returns the version
   */
  public String getVersion() {
    return version;
  }

  // overrides Object.hashCode
  @Override
  public int hashCode() {
    // Same fields as equals, so equal releases hash alike.
    return getPackageIdentifier().hashCode() + getVersion().hashCode();
  }

  // overrides Object.toString
  @Override
  public String toString() {
    return "(" + getClass().getName() + ": package=" +
      packageIdentifier.getPackageIdentifier() + ", version=" + getVersion() + ")";
  }
}
