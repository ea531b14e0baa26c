package com.amazon.brazil.pkgcacher;

import com.amazon.brazil.common.PackageFullVersion;
import com.amazon.brazil.common.Platform;

import java.io.File;

/**
 * Caches the parts of a package version that are fetched from a remote source.
 */
public interface RemotePackageCacher {

  /**
   * @return the cached Config file
   */
  public File cachePackageConfig(PackageFullVersion pv, Platform platform) throws CachingException;

  /**
   * @return the cached source directory
   */
  public File cachePackageSource(PackageFullVersion pv, Platform platform) throws CachingException;
}
