package amazon.ht2.mini.trails.core;

import amazon.ht2.mini.mom.BrazilFlavorType;
import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.mom.BrazilVersionSet;
import amazon.ht2.mini.mom.BrazilWorkspaceOverrides;

import java.io.File;
import java.io.IOException;

/**
 * Immutable description of one workspace: its paths, platform, flavor, overrides and version set.
 * Instances are only created through getInstance.
 */
public class TrailsWorkspace {

	/**
	 * Path to the workspace root. (This is the folder that has the release info in it). Ie ~/tools/DummyPackage
	 * /versions/1.2.3/
	 */
	private final String workspaceRootPath;

	/**
	 * Path to the project root. This is where build folders land as well. This may be a symlink, in which case build
	 * directories also get created there. Ie ~/rush/DummyPackage/
	 */
	private final String projectRootPath;

	/**
	 * Path to the cache folder.
	 */
	private final String cachePath;

	/**
	 * Platform for this workspace.
	 */
	private final BrazilPlatformType platform;

	/**
	 * Flavor for this workspace.
	 */
	private final BrazilFlavorType flavor;

	/**
	 * Workspace overrides for this workspace.
	 */
	private final BrazilWorkspaceOverrides workspaceOverrides;

	/**
	 * VersionSet of this workspace.
	 */
	private final BrazilVersionSet versionSet;

	private TrailsWorkspace(String workspaceRootPath, String projectRootPath, String cachePath,
							BrazilPlatformType platform, BrazilFlavorType flavor,
							BrazilWorkspaceOverrides workspaceOverrides, BrazilVersionSet versionSet) {
		this.workspaceRootPath = workspaceRootPath;
		this.projectRootPath = projectRootPath;
		this.cachePath = cachePath;
		this.platform = platform;
		this.flavor = flavor;
		this.workspaceOverrides = workspaceOverrides;
		this.versionSet = versionSet;
	}

	/**
	 * Static factory to generate an instance of the immutable TrailsWorkspace.
	 * 
	 * @param workspaceRootPath path to the workspace root (this is the folder that has the release info in it). Ie
	 *        '~/tools/DummyPackage/version/1.2.3/'
	 * @param projectRootPath path to the project root. This is where build folders land as well. This may be a
	 *        symlink, in which case build directories also get created there. Ie '~/rush/DummyPackage/'
	 * @param cachePath path to the cache folder.
	 * @param platform platform for this workspace.
	 * @param flavor flavor for this workspace.
	 * @param workspaceOverrides workspace overrides in effect.
	 * @param versionSet version set of this workspace.
	 * @return
	 */
	public static TrailsWorkspace getInstance(String workspaceRootPath, String projectRootPath, String cachePath,
											  BrazilPlatformType platform, BrazilFlavorType flavor,
											  BrazilWorkspaceOverrides workspaceOverrides,
											  BrazilVersionSet versionSet) {
		return new TrailsWorkspace(workspaceRootPath, projectRootPath, cachePath, platform, flavor, workspaceOverrides,
				versionSet);
	}

	/**
	 * Creates a temporary path under the tmp directory of the cache folder.
	 * 
	 * @return
	 * @throws TrailsException
	 */
	public String createTempPath()
			throws TrailsException {
		// Returns only a name under "<cachePath>/tmp", for example "/cache/tmp/hpt123tmp". Nothing
		// exists at that path when it is returned.
		return generateTempPath(cachePath);
	}

	public String getCachePath() {
		return cachePath;
	}

	public BrazilFlavorType getFlavor() {
		return flavor;
	}

	/**
	 * Used to get the local override path, if the passed in package identifier has an override in-use. Otherwise,
	 * throws an exception.
	 * 
	 * @param packageId package identifier to search for workspace overrides.
	 * @return String local override path
	 * @throws TrailsException if the package is not a local override.
	 */
	public String getLocalOverridePath(BrazilPackageIdentifier packageId)
			throws TrailsException {
		// The root package counts as a local override here even when packageInfo has no entry for
		// it.
		if (!isLocalOverride(packageId)) {
			throw new TrailsException("Error: package override requested for non-override package! ["
					+ packageId.getPackageIdentifier() + "]");
		}
		return workspaceOverrides.getPackageOverride(packageId);
	}

	public BrazilPackageRelease getPackageRelease(BrazilPackageIdentifier packageId)
			throws TrailsException {
		BrazilPackageRelease packageRelease = null;
		// A local override is checked first and wins over a cache override. Its version is the
		// identifier's major version. A cache override uses the override string itself as the
		// version. Everything else is resolved through the version set.
		final boolean localOverride = isLocalOverride(packageId);
		final boolean cacheOverride = isCacheOverride(packageId);
		if (localOverride || cacheOverride) {
			String version =
					localOverride ? packageId.getMajorVersion() : workspaceOverrides.getPackageOverride(packageId);
			packageRelease = BrazilPackageRelease.getInstance(packageId, version);
		} else {
			packageRelease = versionSet.getPackageReference(packageId);
		}
		// A null version means the package is neither overridden nor listed in the version set.
		if (packageRelease.getVersion() == null) {
			throw new TrailsException("Error: Package [" + packageId.getPackageIdentifier()
									  + "] does not exist in workspace!\n"
									  + "Please verify that it is found in the versionSet or packageInfo");
		}
		return packageRelease;
	}

	public BrazilPlatformType getPlatform() {
		return platform;
	}

	public String getProjectRootPath() {
		return projectRootPath;
	}

	public BrazilVersionSet getVersionSet() {
		return versionSet;
	}

	public String getWorkspaceRootPath() {
		return workspaceRootPath;
	}

	/**
	 * Checks if a package identifier is a local override.
	 * 
	 * @param packageId package id to check for local override in workspace overrides.
	 * @return boolean true if package is a local override, false if not.
	 */
	public boolean isLocalOverride(BrazilPackageIdentifier packageId) {
		return isRootPackage(packageId) || hasLocalOverride(packageId);
	}

	/**
	 * Checks if a package identifier is the root package.
	 * 
	 * @param packageId package id to check if is root.
	 * @return boolean true if package is root package, false if not.
	 */
	public boolean isRootPackage(BrazilPackageIdentifier packageId) {
		// Without a project root, no package is treated as the root package.
		if (getProjectRootPath() == null) {
			return false;
		}
		// Hack based on assumption that dir name matches package name.
		final String rootDirName = new File(getProjectRootPath()).getName();
		return rootDirName.equals(packageId.getPackageName());
	}

	public boolean isEclipseWorkspace() {
		return workspaceOverrides.isEclipseWorkspace();
	}

	public BrazilWorkspaceOverrides getWorkspaceOverrides() {
		return workspaceOverrides;
	}

	/**
	 * Creates a temp name by generating a file via File.createTempFile, deleting it, and returning the path.
	 * 
	 * @param parentDir Directory in which to create the file.
	 * @return String of path to generated file.
	 * @throws TrailsException
	 */
	private static String generateTempPath(String parentDir)
			throws TrailsException {
		// The tmp directory is created on demand. If it still cannot be used, createTempFile
		// throws and the failure is reported as TrailsException.
		File path = new File(parentDir + File.separator + "tmp");
		if (!path.exists()) {
			path.mkdirs();
		}

		File temp = null;
		try {
			temp = File.createTempFile("hpt", "tmp", path);
		} catch (IOException e) {
			throw new TrailsException("Could not create a temp directory in: " + path, e);
		}

		// The placeholder file is removed so the caller can create a file or directory under that
		// name.
		if (temp.exists()) {
			temp.delete();
		}
		return temp.getAbsolutePath();
	}

	/**
	 * Checks if the workspace overrides file contains a package that points to a local directory as an override.
	 * 
	 * @param packageId Package identifier to look for override on.
	 * @return boolean true if package identifiers corresponding override in the workspace overrides is a local
	 *         override, false if not.
	 */
	private boolean hasLocalOverride(BrazilPackageIdentifier packageId) {
		return BrazilWorkspaceOverrides.isLocalOverride(workspaceOverrides.getPackageOverride(packageId));
	}

	/**
	 * Checks if the workspace overrides file contains a package that points to a cache directory as an override.
	 * 
	 * @param packageId Package identifier to look for override on.
	 * @return boolean true if package identifiers corresponding override in the workspace overrides is a cache
	 *         override, false if not.
	 */
	private boolean isCacheOverride(BrazilPackageIdentifier packageId) {
		final String version = workspaceOverrides.getPackageOverride(packageId);
		// An override counts as a cache override when it ends in two ".digits" groups after at
		// least one character. "1.2.3" and "x.4.5" match; "1.2" and "src" do not.
		return (version != null && version.matches("^(.+\\.\\d+\\.\\d+)$"));
	}
}
