/*
 * Declares the operations a remote package cache must offer. There are three caching calls, for a
 * release's built package, its source and its config. Each is keyed by release and platform, plus
 * flavor for built packages, and is given an override directory and a logger. The interface also
 * declares queries for component names, for whether a release is already cached, and for package
 * locations. Only the frugal-caching switch and the locations getter are declared without
 * TrailsException.
 */
package amazon.ht2.mini.cadre;

import amazon.ht2.mini.mom.BrazilFlavorType;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.trails.core.PackageLocations;
import amazon.ht2.mini.trails.core.TrailsException;

import java.io.File;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Interface used for caching remote packages and for answering related
 * queries.
 */
public interface RemotePackageCacher {

  /**
   * Of the three caching calls, only this one takes a flavor, so built packages can differ per
   * flavor.
   */
  public void cachePackage(BrazilPackageRelease packageRelease,
                           BrazilPlatformType platform, 
                           BrazilFlavorType flavor,
                           File overrideDirectory,
                           Log workspaceUpdateLogger) throws TrailsException;

  /**
   * Source caching is keyed by release and platform alone, so one copy serves every flavor.
   */
  public void cachePackageSource(BrazilPackageRelease packageRelease,
                                 BrazilPlatformType platform,
                                 File overrideDirectory,
                                 Log workspaceUpdateLogger) throws TrailsException;

  public void cacheConfig(BrazilPackageRelease packageRelease,
                          BrazilPlatformType platform,
                          File overrideDirectory,
                          Log workspaceUpdateLogger) throws TrailsException;
  
  /**
   * Results come back as a Set, so repeated component names collapse into one entry.
   */
  public Set<String> getPackageComponentNames(BrazilPackageRelease packageRelease,
                                              BrazilPlatformType platform, 
                                              BrazilFlavorType flavor,
                                              Log workspaceUpdateLogger) throws TrailsException;

  /**
   * Takes no release or logger, so it is a setting for the implementation rather than a per-call
   * option.
   */
  public void setExtremelyFrugalCaching(boolean useExtremelyFrugalCaching);

  /**
   * Asks whether the release is already cached under the given cache directory.
   */
  public boolean isPackageCached(BrazilPackageRelease packageRelease,
                                BrazilPlatformType platform, 
                                BrazilFlavorType flavor,
                                String artifactCacheDirectory,
                                Log workspaceUpdateLogger) throws TrailsException;
  
  /**
   * Callers need no TrailsException handling here, unlike the caching and query methods.
   */
  public PackageLocations getPackageLocations();
}
