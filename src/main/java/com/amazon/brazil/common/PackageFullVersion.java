package com.amazon.brazil.common;

/**
 * A package at one full version, such as "Foo-1.0" at "1.0.5.0", written "Foo-1.0.5.0".
 */
public final class PackageFullVersion {
  private final PackageNameMajorVersion nameMajorVersion;
  private final String fullVersion;

  private PackageFullVersion(PackageNameMajorVersion nameMajorVersion, String fullVersion) {
    this.nameMajorVersion = nameMajorVersion;
    this.fullVersion = fullVersion;
  }

  /**
   * @param nameMajorVersion -- 'packageName-majorVersion', such as "Foo-1.0"
   * @param fullVersion -- the full version, such as "1.0.5.0"
   */
  public static PackageFullVersion fromNameMVAndFullVersion(String nameMajorVersion, String fullVersion) {
    return new PackageFullVersion(new PackageNameMajorVersion(nameMajorVersion), fullVersion);
  }

  public String getName() {
    return nameMajorVersion.getName();
  }

  public String getFullVersion() {
    return fullVersion;
  }

  /**
   * @return 'packageName-fullVersion', the prefix of the package's keys on the package master
   */
  @Override
  public String toString() {
    return getName() + "-" + fullVersion;
  }
}
