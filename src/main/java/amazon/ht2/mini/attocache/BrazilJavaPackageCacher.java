/*
 * Adapts the RemotePackageCacher interface to an in-process JavaPackageCacher. Each call converts
 * the release, platform and flavor types into the library's PackageFullVersion, Platform and
 * Flavor values and passes them to the matching cacher method. cachePackage chooses which
 * components to fetch: only bin and lib when frugal caching is on, otherwise the cacher's full
 * component list minus the non-cacheable names. The artifactCacheDirectory arguments are not used;
 * the cache location comes from the constructor.
 */
package amazon.ht2.mini.attocache;

import amazon.ht2.mini.cadre.RemotePackageCacher;
import amazon.ht2.mini.mom.BrazilFlavorType;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.trails.core.PackageLocations;
import amazon.ht2.mini.trails.core.TrailsException;

import com.amazon.brazil.common.Flavor;
import com.amazon.brazil.common.PackageFullVersion;
import com.amazon.brazil.common.Platform;
import com.amazon.brazil.pkgcacher.impl.JavaPackageCacher;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;

public class BrazilJavaPackageCacher implements RemotePackageCacher {
	
	private final JavaPackageCacher cacher;
	/**
	 * Off by default; it is set through setExtremelyFrugalCaching and read only by cachePackage.
	 */
	private boolean extremelyFrugalCaching = false;
	/**
	 * Java-cacher directory layout returned by getPackageLocations.
	 */
	private final PackageLocations packageLocations = new JavaCacherPackageLocations();
	
	public BrazilJavaPackageCacher(URL url) {
		this(url, null);
	}

	/**
	 * A null cache root means the default cache, "<user.home>/brazil-cache".
	 */
	public BrazilJavaPackageCacher(URL url, File cacheRoot) {
		// Passes the URL and the possibly null cache root straight to the library, with null as
		// the middle argument.
		cacher = new JavaPackageCacher(cacheRoot, null, url);
	}
	
	public void cacheConfig(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, File artifactCacheDirectory,
			Log log) throws TrailsException {
		cacher.cachePackageConfig(translatePackageVersion(packageRelease), translatePlatform(platformType));
	}

	public void cachePackage(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, BrazilFlavorType flavorType,
			File artifactCacheDirectory, Log log) throws TrailsException {
		Set<String> subsetOfComponents = new HashSet<String>();
		// Frugal mode skips the component-list lookup and requests bin and lib whatever the
		// package actually contains.
		if (extremelyFrugalCaching) {
			subsetOfComponents.add("bin");
			subsetOfComponents.add("lib");
		} else {
			subsetOfComponents.addAll(getPackageComponentNames(packageRelease, platformType, flavorType, log));
			// Example: a component list of bin, lib and private leaves bin and lib to cache.
			subsetOfComponents.removeAll(NON_CACHEABLE_COMPONENT_NAMES);
		}
		cacher.cachePackageComponents(translatePackageVersion(packageRelease), translatePlatform(platformType), translateFlavor(flavorType), subsetOfComponents);
	}

	public void cachePackageSource(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, File artifactCacheDirectory,
			Log log) throws TrailsException {
		cacher.cachePackageSource(translatePackageVersion(packageRelease), translatePlatform(platformType));
	}

	public Set<String> getPackageComponentNames(
			BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, BrazilFlavorType flavorType,
			Log log) throws TrailsException {
		return cacher.getPackageComponentNames(translatePackageVersion(packageRelease), translatePlatform(platformType), translateFlavor(flavorType));
	}

	public boolean isPackageCached(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, BrazilFlavorType flavorType,
			String artifactCacheDirectory, Log log) throws TrailsException {
		// Always reports not cached, so a caller that checks first will always go on to cache.
		return false;
	}

	public void setExtremelyFrugalCaching(boolean frugality) {
		this.extremelyFrugalCaching = frugality;
	}

	public PackageLocations getPackageLocations() {
		return this.packageLocations;
	}
	
	private static Platform translatePlatform(BrazilPlatformType platform) {
		// Relies on the platform type string matching a Platform name exactly.
		return Platform.valueOf(platform.getType());
	}
	
	private static Flavor translateFlavor(BrazilFlavorType flavorType) {
		return Flavor.fromString(flavorType.getType());
	}
	
	private static PackageFullVersion translatePackageVersion(BrazilPackageRelease packageRelease) {
		// Builds the version from the package identifier string and the release's version.
		return PackageFullVersion.fromNameMVAndFullVersion(packageRelease.getPackageIdentifier().getPackageIdentifier(), packageRelease.getVersion());
	}
	
	private static Set<String> getNonCacheableComponentNames() {
		Set<String> set = new HashSet<String>();
		set.add("private");
		set.add("generated-make");
		return Collections.unmodifiableSet(set);
	}
	
	/**
	 * Declared after the methods but initialized at class load, before any instance method reads
	 * it; the set is unmodifiable.
	 */
	private static final Set<String> NON_CACHEABLE_COMPONENT_NAMES = getNonCacheableComponentNames();
}
