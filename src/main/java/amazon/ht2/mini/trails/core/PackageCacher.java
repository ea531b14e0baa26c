/*
 * Wraps a RemotePackageCacher so that a release's Config file, build artifacts or source are
 * fetched into a local cache only when they are not already present. Each step adds log messages,
 * and most failures are re-thrown with the package reference in the message. The frugal factory
 * switches on extremely frugal caching on the cacher object it is given, so every other holder of
 * that cacher sees the change. Target directories come from the cacher's PackageLocations.
 */
package amazon.ht2.mini.trails.core;

import amazon.ht2.mini.cadre.RemotePackageCacher;
import amazon.ht2.mini.mom.BrazilFlavorType;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.util.WorkspaceUtils;

import java.io.File;

import org.apache.commons.logging.Log;

public class PackageCacher {

	private final RemotePackageCacher cacher;

	private PackageCacher(RemotePackageCacher cacher) {
		this.cacher = cacher;
	}

	public static PackageCacher getFrugalCacherInstance(RemotePackageCacher cacher) throws TrailsException{
		// Returns a wrapper around the cacher it was given after changing its setting.
		cacher.setExtremelyFrugalCaching(true);
		return new PackageCacher(cacher);
	}

	public static PackageCacher getInstance(RemotePackageCacher cacher){
		return new PackageCacher(cacher);
	}


	public void cacheConfigFile(
			 BrazilPackageRelease release, BrazilPlatformType platform,
			 File cacheRoot,Log log) throws TrailsException {
		try {
			// The only check is whether cacheRoot exists, so an existing directory skips the fetch
			// even if it holds no Config file.
			if(!cacheRoot.exists()) {
				log.info("Caching Config file: "+ WorkspaceUtils.getPackageReferenceString(release));
				cacher.cacheConfig(release, platform, cacheRoot, log);
			}
		} catch (TrailsException e) {
			// The original exception is kept as the cause, with its message appended after the
			// package reference.
			throw new TrailsException("Error while caching config file for package: "
				 + WorkspaceUtils.getPackageReferenceString(release) + "\n" + e.getMessage(), e);
		}
	}

	public void cachePackageBuildArtifacts(
			 BrazilPackageRelease release, BrazilPlatformType platform, BrazilFlavorType flavor,
		 File cacheRoot, Log log) throws TrailsException {

		String cachePath = cacheRoot.getAbsolutePath();
		if (cacher.isPackageCached(release, platform, flavor, cachePath, log)) {
			log.debug("Build Artifacts already cached: "
				 + WorkspaceUtils.getPackageReferenceString(release));
		} else {
			try {
				log.debug("Caching Build Artifacts: "
					 + WorkspaceUtils.getPackageReferenceString(release));
				// The build root is the cache root plus the release's platform base plus the
				// flavor type, as computed by PackageLocations.
				String targetBuildDir = cacher.getPackageLocations().getCachedPackageBuildRoot(release, platform, flavor, cachePath);
				cacher.cachePackage(release, platform, flavor, new File(targetBuildDir), log);
			} catch (TrailsException e) {
				throw new TrailsException("Error while caching build artifacts for package: "
					 + WorkspaceUtils.getPackageReferenceString(release) + "\n" + e.getMessage(), e);
			}
		}
	}

	public void cachePackageSource(
			 BrazilPackageRelease release, BrazilPlatformType platform, File cacheRoot,
			 Log log) throws TrailsException {
		// Source presence is checked under the generic-flavor flavor whatever build flavor the
		// caller uses, and exceptions from this method propagate without the extra package
		// context.
		if (cacher.isPackageCached(release, platform, BrazilFlavorType.valueOf("generic-flavor"), cacheRoot.getAbsolutePath(), log)) {
			 log.debug("Source already cached, skipping");
		}
		else{
			String targetPackageRoot = cacher.getPackageLocations().getCachedPackageSourceRoot(release,platform,cacheRoot.getAbsolutePath());
			cacher.cachePackageSource(release,platform, new File(targetPackageRoot), log);
		}
	}

	public PackageLocations getPackageLocations(){
		return cacher.getPackageLocations();
	}

}
