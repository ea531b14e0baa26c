package com.amazon.brazil.common;

/**
 * A package identifier 'packageName-majorVersion', such as "Foo-1.0".
 */
public class PackageNameMajorVersion {
  private final String name;
  private final String majorVersion;

  public PackageNameMajorVersion(String name, String majorVersion) {
    this.name = name;
    this.majorVersion = majorVersion;
  }

  /**
   * @param nameMajorVersion -- 'packageName-majorVersion', split at the last dash so that package
   *            names may contain dashes
   */
  public PackageNameMajorVersion(String nameMajorVersion) {
    int dash = nameMajorVersion.lastIndexOf('-');
    if (dash == -1) {
      throw new IllegalArgumentException("Malformed package identifier (missing dash): '" + nameMajorVersion + "'");
    }
    this.name = nameMajorVersion.substring(0, dash);
    this.majorVersion = nameMajorVersion.substring(dash + 1);
  }

  public String getName() {
    return name;
  }

  public String getMajorVersion() {
    return majorVersion;
  }

  @Override
  public String toString() {
    return name + "-" + majorVersion;
  }
}
