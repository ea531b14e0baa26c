package amazon.ht2.mini.trails.core;

import amazon.ht2.mini.attocache.BrazilJavaPackageCacher;
import amazon.ht2.mini.attocache.BrazilPackageCacheProcess;
import amazon.ht2.mini.attocache.BrazilPackageCacher;
import amazon.ht2.mini.mom.BrazilFlavorType;
import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.mom.BrazilPlatformType;
import amazon.ht2.mini.mom.BrazilVersionSet;
import amazon.ht2.mini.mom.BrazilWorkspaceOverrides;
import amazon.ht2.mini.trails.k.WorkspaceK;
import amazon.ht2.mini.util.FileSystemUtils;
import amazon.ht2.mini.util.WorkspaceUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.logging.Log;

/**
 * Static factories that choose the cache location, the cacher implementation and the workspace
 * settings.
 */
public class WorkspaceConfigurator {

	public static PackageCacher getPackageCacher(String baseDirPath, Log log)
			throws TrailsException {
		// Without a version set there is no package master override, and the cacher is never
		// relocatable.
		return getPackageCacher(baseDirPath, log, null);
	}

	/**
	 * Fancy factory to instantiate the right Package Acquirer implementation based on the platform.
	 * 
	 * @param baseDirPath directory to start looking in for Trails configurations. In most cases this is the packages
	 *        directory.
	 * @param log logging instance to be used in executing commands.
	 * @param versionSet version set to use to acquire package.
	 * @param relocatable whether the cached packages must be relocatable.
	 * @return PackageCacher configured with appropriate implementation (Frugal or Native).
	 */
	public static PackageCacher getPackageCacher(String baseDirPath, Log log,
												 BrazilVersionSet versionSet, boolean relocatable)
			throws TrailsException {
		return getPackageCacher(baseDirPath, log, versionSet, relocatable, null);
	}

	/**
	 * As above, with the cache directory the Java cacher writes to; null means its default cache.
	 */
	private static PackageCacher getPackageCacher(String baseDirPath, Log log,
												 BrazilVersionSet versionSet, boolean relocatable, String cacheDir)
			throws TrailsException {
		// A malformed override only logs a warning. The Java cacher then gets a null URL, while
		// the native cacher still receives the raw string.
		String packageMaster = versionSet == null ? null : versionSet.getPackageMasterOverride();
		URL url = null;
		if (packageMaster != null) {
			try {
				url = new URL(packageMaster);
			} catch (MalformedURLException e) {
				log.warn("Invalid packageMasterOverride='" + packageMaster + "' in " + versionSet.getName());
			}
		}
		if (useNativeCacher(baseDirPath, log, relocatable)) {
			return PackageCacher.getInstance(new BrazilPackageCacher(packageMaster));
		}
		// Frugal caching (bin and lib only) is for Windows hosts.
		BrazilJavaPackageCacher javaCacher = new BrazilJavaPackageCacher(url, cacheDir == null ? null : new File(cacheDir));
		return WorkspaceUtils.isFrugalCaching(baseDirPath)
				? PackageCacher.getFrugalCacherInstance(javaCacher)
				: PackageCacher.getInstance(javaCacher);
	}

	public static PackageCacher getPackageCacher(String baseDirPath, Log log,
												 BrazilVersionSet versionSet)
			throws TrailsException {
		return getPackageCacher(baseDirPath, log, versionSet, false);
	}

	public static PackageCacher getRelocatablePackageCacher(String baseDirPath, Log log,
												 BrazilVersionSet versionSet, String cacheDir) throws TrailsException {
		return getPackageCacher(baseDirPath, log, versionSet, true, cacheDir);
	}

	/**
	 * In a package-builder build the native cacher is always used, even when relocation was
	 * requested. On Windows it is never used. Elsewhere it needs the native process to be
	 * available and relocation not to be requested.
	 */
	private static boolean useNativeCacher(String baseDirPath, Log log, boolean relocatable) {
			if (WorkspaceUtils.isPackageBuilderBuild(baseDirPath, log)) {
				return true;
			} else if (WorkspaceUtils.isWindows(baseDirPath)) {
				if (log.isDebugEnabled()) {
					log.debug("Package Cacher: using frugal caching and Java gunzip and Ant untar implementations");
				}
				return false;
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Package Cacher: using normal caching and command-line gunzip and untar implementations");
				}
				// The native cacher is not used when relocation is requested.
				return BrazilPackageCacheProcess.isAvailable() && ! relocatable;
			}
	}

	/**
	 * Factory to instantiate a trails workspace from a base and project directory, finding the P4 directory and our
	 * options for a workspace configuration.
	 * 
	 * @param baseDirPath directory to start looking for Trails configurations. In most cases this is the packages directory.
	 * @param projectRootPath directory of the root package.
	 * @param log logging instance to be used in executing commands.
	 * @return A fully-configured workspace.
	 * @throws TrailsException
	 */
	public static TrailsWorkspace getTrailsWorkspace(String baseDirPath, String projectRootPath, Log log)
			throws TrailsException {
		// The default cache directory is chosen as if the cacher were non-relocatable. It must
		// exist, or this throws.
		return getTrailsWorkspace(getValidCacheDir(projectRootPath, log), baseDirPath, projectRootPath, log);
	}

	public static TrailsWorkspace getTrailsWorkspace(String baseDirPath, String projectRootPath,
													 BrazilPlatformType platform, Log log)
			throws TrailsException {
		return getTrailsWorkspace(getValidCacheDir(projectRootPath, log), baseDirPath, projectRootPath, platform, log);
	}

	public static TrailsWorkspace getTrailsWorkspace(String cacheDir, String baseDirPath,
													 String projectRootPath, Log log)
			throws TrailsException {
		// The platform comes from the project root, falling back to the system property default or
		// WorkspaceK.DEFAULT_PLATFORM.
		return getTrailsWorkspace(cacheDir, baseDirPath,
				projectRootPath, getValidPlatform(projectRootPath, log), log);
	}

	public static TrailsWorkspace getTrailsWorkspace(String cacheDir, String baseDirPath,
													 String projectRootPath,
													 BrazilPlatformType platform, Log log)
			throws TrailsException {
		if (log.isDebugEnabled()) {
			log.debug("Creating simple workspace from base directory: " + baseDirPath + "\nUsing Cache directory: "
					+ cacheDir);
		}
		BootstrapPackageConfig conf = null;
		// A missing or unreadable config file is tolerated, and null is passed on to the overrides
		// parser.
		try {
			conf = WorkspaceUtils.getConfiguration(baseDirPath, log);
		} catch (TrailsException e) {
			// proceed with unfound Config
		}
		// The workspace root is searched upward from baseDirPath. baseDirPath is also stored as
		// the workspace project root, which isRootPackage compares against package names.
		final String workspaceRootPath = getValidWorkspaceDir(baseDirPath, log);
		final BrazilFlavorType flavor = getValidFlavor(log);
		// release-info must exist before the version set can be located. The version set name
		// comes from the overrides, so the overrides are read first.
		final String releaseInfoPath = getValidReleaseInfoDir(workspaceRootPath, log);
		log.debug("Checking for overrides in directory: " + workspaceRootPath);
		final BrazilWorkspaceOverrides workspaceOverrides =
				getValidWorkspaceOverrides(workspaceRootPath, conf, log);
		return TrailsWorkspace.getInstance(
				workspaceRootPath,
				baseDirPath,
				cacheDir,
				platform,
				flavor,
				workspaceOverrides,
				getValidVersionSet(releaseInfoPath, workspaceOverrides.getVersionSetName(), log)
		);
	}

	/**
	 * Returns the default location of the cache folder.
	 * 
	 * @param projectRootPath
	 * @return
	 * @throws TrailsException
	 */
	public static String getValidCacheDir(String projectRootPath, Log log)
			throws TrailsException {
		// The native cacher uses a fixed system path; otherwise the cache is
		// "<user.home>/brazil-cache". The directory is never created here, so a missing one is an
		// error.
		String cachePath = null;

		if (useNativeCacher(projectRootPath, log, false)) { // the default cache is not relocatable
			if (WorkspaceUtils.isWindows(projectRootPath)) {
				cachePath = "C:/opt/brazil-pkg-cache";
			} else {
				cachePath = "/opt/brazil-pkg-cache";
			}
		} else {
			StringBuilder cacheDir = new StringBuilder();
			cacheDir.append(System.getProperty("user.home"));
			cacheDir.append(File.separator);
			cacheDir.append("brazil-cache");
			cachePath = cacheDir.toString();
		}

		if (!new File(cachePath).exists())
		{
			throw new TrailsException("Error! Cache Directory does not exist: " + cachePath);
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Found cache dir: " + cachePath);
			}
		}
		return cachePath;
	}

	/**
	 * Returns the default flavor ("DEV.STD.PTHREAD") of the workspace.
	 * 
	 * @param log
	 * @return
	 */
	private static BrazilFlavorType getValidFlavor(Log log) {
		// The flavor is always DEV.STD.PTHREAD and does not depend on any input.
		BrazilFlavorType flavor = BrazilFlavorType.valueOf("DEV.STD.PTHREAD");
		if (log.isDebugEnabled()) {
			log.debug("Found flavor: " + flavor.getType());
		}
		return flavor;
	}

	/**
	 * Returns a platform for the project root, falling back to the default platform.
	 * 
	 * @param projectRootPath
	 * @param log
	 * @return
	 * @throws TrailsException
	 */
	private static BrazilPlatformType getValidPlatform(String projectRootPath, Log log)
			throws TrailsException {
		BrazilPlatformType platform = BrazilPlatformType.getPlatform(projectRootPath, getDefaultPlatform());
		if (log.isDebugEnabled()) {
			log.debug("Found platform: " + platform.getType());
		}
		return platform;
	}

	/**
	 * Gets the default platform from the System Property
	 * amazon.ht2.defaultplatform, or from #WorkspaceK.DEFAULT_PLATFORM
	 * if that property isn't set.
	 *
	 * @return The instance of BrazilPlatformType that should be
	 * used as the default platform.
	 */
	private static BrazilPlatformType getDefaultPlatform() {
		// The system property, when set, replaces WorkspaceK.DEFAULT_PLATFORM. Its value is passed
		// on unchecked.
		final String defaultPlatform = System.getProperty("amazon.ht2.defaultplatform");
		if (defaultPlatform == null) {
			return WorkspaceK.DEFAULT_PLATFORM;
		} else {
			return new BrazilPlatformType(defaultPlatform);
		}
	}

	/**
	 * Returns a valid release-info directory for a workspace root.
	 * 
	 * @param workspaceRootPath
	 * @param log
	 * @return
	 * @throws TrailsException
	 */
	private static String getValidReleaseInfoDir(String workspaceRootPath, Log log)
			throws TrailsException {
		String releaseInfoPath = workspaceRootPath + File.separator + "release-info";
		// Only existence is checked, so a plain file named release-info passes.
		if (!new File(releaseInfoPath).exists()) {
			throw new TrailsException("Error! Release info directory not found. Does a 'release-info' directory exist here? "
					+ workspaceRootPath);
		}

		if (log.isDebugEnabled()) {
			log.debug("Found release-info dir: " + releaseInfoPath);
		}

		return releaseInfoPath;
	}

	/**
	 * Gets a valid VersionSet based on Release Info path, versionSet name, and a Log.
	 * 
	 * @param releaseInfoPath
	 * @param versionSetName
	 * @param log
	 * @return
	 * @throws TrailsException
	 */
	private static BrazilVersionSet getValidVersionSet(String releaseInfoPath, String versionSetName, Log log)
			throws TrailsException {
		// The file is "release-info/versionSets/<name>". Without packageInfo, the name is "live".
		File file =
				new File(releaseInfoPath + File.separator + "versionSets" + File.separator
						+ versionSetName);
		if (!file.exists()) {
			throw new TrailsException("Error! Version Set file not found. Does the P4 client contain a file here? "
					+ file);
		}
		if (log.isDebugEnabled()) {
			log.debug("Found version set: " + file);
		}
		return WorkspaceUtils.parseVersionSet(file);
	}

	/**
	 * Finds the Workspace directory up the tree, in the folder path of the Root project folder.
	 * 
	 * @param projectRootPath
	 * @param log
	 * @return
	 * @throws TrailsException
	 */
	private static String getValidWorkspaceDir(String projectRootPath, Log log)
			throws TrailsException {
		String workspaceRootPath = null;
		try {
			// An IOException means no release-info was found in baseDirPath or any parent.
			workspaceRootPath = FileSystemUtils.findUp("release-info", new File(projectRootPath));
		} catch (IOException e) {
			throw new TrailsException("Error while creating workspace." + " Could not find '"
					+ "release-info" + "' above the base directory: " + projectRootPath + "\n"
					+ "Is the release info directory mapped into your P4 workspace?", e);
		}
		log.debug("Found workspace dir: " + workspaceRootPath);
		return workspaceRootPath;
	}

	/**
	 * Gets the valid workspace overrides based on a Workspace dir, Config file, and Log.
	 * 
	 * @param workspaceDir
	 * @param conf
	 * @param log
	 * @return
	 * @throws TrailsException
	 */
	private static BrazilWorkspaceOverrides getValidWorkspaceOverrides(String workspaceDir,
																	   BootstrapPackageConfig conf, Log log)
			throws TrailsException {
		String workspaceSpecs = workspaceDir + File.separator + "packageInfo";
		File file = new File(workspaceSpecs);
		BrazilWorkspaceOverrides overrides = null;
		// A missing packageInfo yields the "live" version set with no overrides, and the config
		// file is not consulted.
		if (!file.exists()) {
			log.info("Package info file not found here: " + workspaceSpecs + "; will use defaults.");
			overrides =
					BrazilWorkspaceOverrides.getInstance("live",
							new HashMap<BrazilPackageIdentifier, String>());
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Found packageInfo file: " + workspaceSpecs);
			}
			overrides = WorkspaceUtils.parseWorkspaceOverrides(file, conf);
		}
		return overrides;
	}
}
