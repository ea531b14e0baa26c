/*
 * Describes the directory layout used with the native brazil-package-cache process by overriding
 * the PackageLocations path hooks. Package paths run packages/<name>/<name>-<version>/<platform>,
 * with source under generic-flavor/src beneath that. Build output gets an extra build directory
 * under the base class's build root. Config files are looked up at the cached source root.
 */
package amazon.ht2.mini.attocache;

import amazon.ht2.mini.mom.BrazilFlavorType;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.trails.core.PackageLocations;
import amazon.ht2.mini.util.PathBuilder;

public class NativeCacherPackageLocations extends PackageLocations {
	
	@Override
	public String getCacheBaseRelativePackageBuildRoot(
			BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, BrazilFlavorType flavorType) {
		PathBuilder pathBuilder = PathBuilder.getInstance();
		// Appends build to whatever build root the base class computes for the same release,
		// platform and flavor.
		pathBuilder.append(super.getCacheBaseRelativePackageBuildRoot(packageRelease, platformType, flavorType));
		pathBuilder.append("build");
		return pathBuilder.getOSPath();
	}

	@Override
	protected PathBuilder getRelativeLocalPackagePlatformBase(
			String packageName, String packageVersion,
			BrazilPlatformType platformType) {
		PathBuilder pathBuilder = PathBuilder.getInstance();
		pathBuilder.append("packages");
		pathBuilder.append(packageName);
		// Example: name Foo, version 1.0 and platform P give packages/Foo/Foo-1.0/P; the version
		// directory repeats the package name.
		pathBuilder.append(packageName + "-" + packageVersion);
		pathBuilder.append(platformType.getType());
		return pathBuilder;
	}

	@Override
	protected PathBuilder getRelativeLocalPackageSourceRoot(String packageName,
			String packageVersion, BrazilPlatformType platformType) {
		PathBuilder pathBuilder = PathBuilder.getInstance();
		pathBuilder.append(getRelativeLocalPackagePlatformBase(packageName, packageVersion, platformType));
		pathBuilder.append("generic-flavor");
		pathBuilder.append("src");
		return pathBuilder;
	}

	@Override
	protected String getCachedPackageConfigFileBase(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, String artifactCacheDirectory) {
		// Unlike the Java layout, config files are looked up at the cached source root rather than
		// the platform base.
		return getCachedPackageSourceRoot(packageRelease, platformType, artifactCacheDirectory);
	}
}
