/*
 * Computes file paths for packages, both in the local cache and in a workspace. Three abstract
 * hooks supply the layout: the relative platform base, the relative source root and the config
 * file base. The concrete methods join these with the cache root and the flavor. The workspace
 * methods use the override location from WorkspaceOverrideLocations for a locally overridden
 * package. Any other package gets its cache path, found from the workspace's release, platform,
 * flavor and cache path.
 */
package amazon.ht2.mini.trails.core;

import amazon.ht2.mini.mom.BrazilArtifact;
import amazon.ht2.mini.mom.BrazilFlavorType;
import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.util.PathBuilder;

import java.io.File;

import org.apache.commons.logging.Log;

public abstract class PackageLocations {

	protected abstract PathBuilder getRelativeLocalPackagePlatformBase(String packageName, String majorVersion, BrazilPlatformType platform);

	protected abstract PathBuilder getRelativeLocalPackageSourceRoot(String packageName, String majorVersion, BrazilPlatformType platform);

	protected abstract String getCachedPackageConfigFileBase(BrazilPackageRelease release,BrazilPlatformType platform,String cacheRoot);

	/**
	 * If the hook returns a/b for the platform base and the flavor type is f, the result is a/b/f,
	 * still relative to the cache root.
	 */
	public String getCacheBaseRelativePackageBuildRoot(BrazilPackageRelease release, BrazilPlatformType platform, BrazilFlavorType flavor){
			PathBuilder pb = PathBuilder.getInstance();
			pb.append(getRelativeLocalPackagePlatformBase(release.getName(), release.getVersion(), platform));
			pb.append(flavor.getType());
		return pb.getOSPath();
	}

	/**
	 * Prepends cacheRoot to the relative build root, giving <cacheRoot>/a/b/f for the example
	 * above.
	 */
	public String getCachedPackageBuildRoot(BrazilPackageRelease release, BrazilPlatformType platform, BrazilFlavorType flavor, String cacheRoot) {
		PathBuilder pb = PathBuilder.getInstance();
		pb.append(cacheRoot);
		pb.append(getCacheBaseRelativePackageBuildRoot(release,platform,flavor));
		return pb.getOSPath();
	}

	public String getCachedPackageConfigFilePath(BrazilPackageRelease release,BrazilPlatformType platform,String cacheRoot){
		PathBuilder pb = PathBuilder.getInstance();
		// Unlike the other cache paths, the config base hook receives cacheRoot itself, so the
		// subclass must include it in what it returns.
		pb.append(getCachedPackageConfigFileBase(release,platform,cacheRoot));
		pb.append("Config");
		return pb.getOSPath();
	}

	public String getCachedPackagePlatformBase(BrazilPackageRelease release,BrazilPlatformType platform, String cacheRoot){
		PathBuilder pb = PathBuilder.getInstance();
		pb.append(cacheRoot);
		pb.append(getRelativeLocalPackagePlatformBase(release.getName(),release.getVersion(),platform));
		return pb.getOSPath();
	}

	public String getCachedPackageSourceRoot(BrazilPackageRelease release, BrazilPlatformType platform, String cacheRoot) {
		PathBuilder pb = PathBuilder.getInstance();
		pb.append(cacheRoot);
		pb.append(getRelativeLocalPackageSourceRoot(release.getName(), release.getVersion(), platform));
		return pb.getOSPath();
	}

	public String getPackageBuildDirectoryFromWorkspace(
			 BrazilPackageIdentifier pkgId, TrailsWorkspace workspace, Log log)
				 throws TrailsException{
		PathBuilder pb=PathBuilder.getInstance();
		// For a local override the cache layout is bypassed entirely.
		if (workspace.isLocalOverride(pkgId)) {
			pb.append(WorkspaceOverrideLocations.getBuildOverridePath(pkgId, workspace, log));
		} else {
			// The release, and with it the version, comes from the workspace, so the cached path
			// follows the version that workspace resolves.
			BrazilPackageRelease release=workspace.getPackageRelease(pkgId);
			pb.append(getCachedPackageBuildRoot(release,
				 workspace.getPlatform(), workspace.getFlavor(),workspace.getCachePath()));
		}
		return pb.getOSPath();
	}

	public String getPackageConfigFileFromWorkspace(
			 BrazilPackageIdentifier pkgId, TrailsWorkspace workspace, Log log)
				 throws TrailsException{
		PathBuilder pb=PathBuilder.getInstance();
		if (workspace.isLocalOverride(pkgId)) {
			pb.append(WorkspaceOverrideLocations.getSourceOverridePath(pkgId, workspace, log));
		} else {
			BrazilPackageRelease release=workspace.getPackageRelease(pkgId);
			pb.append(this.getCachedPackageConfigFileBase(release,workspace.getPlatform(),workspace.getCachePath()));
		}
		// Config is appended in both branches, so an override resolves to <override source
		// dir>/Config.
		pb.append("Config");
		return pb.getOSPath();
	}

	public String getPackageSourceDirectoryFromWorkspace(
			 BrazilPackageIdentifier pkgId, TrailsWorkspace workspace, Log log)
				 throws TrailsException{
		PathBuilder pb=PathBuilder.getInstance();
		if (workspace.isLocalOverride(pkgId)) {
			pb.append(WorkspaceOverrideLocations.getSourceOverridePath(pkgId, workspace, log));
		} else {
			BrazilPackageRelease release=workspace.getPackageRelease(pkgId);
			pb.append(getCachedPackageSourceRoot(release,
				 workspace.getPlatform(),workspace.getCachePath()));
		}
		return pb.getOSPath();
	}

	public String getDefaultArtifactPath(BrazilArtifact artifact,TrailsWorkspace workspace,Log log)throws TrailsException{
		String base=getPackageBuildDirectoryFromWorkspace(artifact.getPackageIdentifier(),workspace,log);
		// The artifact's own path is joined with the platform separator. For example, a build
		// directory /c/Foo/f with lib/foo.jar gives /c/Foo/f/lib/foo.jar on Unix.
		return base + File.separator + artifact.getArtifactPath();
	}
}
