/*
 * Describes the directory layout used with the Java package cacher by overriding the
 * PackageLocations path hooks. Package paths run pkg/<platform>/<name>/<version>, and source sits
 * under generic-flavor/src beneath that base.
 */
package amazon.ht2.mini.attocache;

import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.trails.core.PackageLocations;
import amazon.ht2.mini.util.PathBuilder;

public class JavaCacherPackageLocations extends PackageLocations {
	
	@Override
	protected PathBuilder getRelativeLocalPackagePlatformBase(
			String packageName, String packageVersion,
			BrazilPlatformType platformType) {
		PathBuilder pathBuilder = PathBuilder.getInstance();
		// Example: name Foo, version 1.0 and platform P give pkg/P/Foo/1.0.
		pathBuilder.append("pkg");
		pathBuilder.append(platformType.getType());
		pathBuilder.append(packageName);
		pathBuilder.append(packageVersion);
		return pathBuilder;
	}

	@Override
	protected PathBuilder getRelativeLocalPackageSourceRoot(String packageName,
			String packageVersion, BrazilPlatformType platformType) {
		PathBuilder pathBuilder = PathBuilder.getInstance();
		// Builds the source root on top of the platform base, so any change to that base also
		// moves the source root.
		pathBuilder.append(getRelativeLocalPackagePlatformBase(packageName, packageVersion, platformType));
		pathBuilder.append("generic-flavor");
		pathBuilder.append("src");
		return pathBuilder;
	}

	@Override
	protected String getCachedPackageConfigFileBase(BrazilPackageRelease packageRelease,
			BrazilPlatformType platformType, String artifactCacheDirectory) {
		// Config files are looked up at the platform base, not at the source root used by the
		// native layout.
		return getCachedPackagePlatformBase(packageRelease, platformType, artifactCacheDirectory);
	}
}
