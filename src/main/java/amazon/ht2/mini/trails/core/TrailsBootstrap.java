package amazon.ht2.mini.trails.core;

import amazon.cheetah.core.PropertyListParseException;
import amazon.ht2.mini.mom.BrazilArtifact;
import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilPlatformType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Holds one workspace and the package cacher built from that workspace's version set. Both are
 * fixed when the object is created.
 */
public class TrailsBootstrap {
	
	private final PackageCacher cacher;
	private final TrailsWorkspace workspace;

	/**
	 * Constructor for a TrailsBootstrap. It initializes both the PackageCacher and the TrailsWorkspace using
	 * a base directory, a project directory, and a Log object to be used for logging.
	 * 
	 * @param cacheDir directory to override the default path to the cache, or null to use the default.
	 * @param baseDir directory to start looking in for Trails configurations. In most cases this is the packages directory.
	 * @param projectDir directory of the root package.
	 * @param log logging instance to be used in executing commands.
	 * @throws TrailsException
	 */
	private TrailsBootstrap(String cacheDir, String baseDir, String projectDir, Log log)
			throws TrailsException {
		// The workspace must be built first, because the cacher reads its version set. A null
		// cacheDir means the default cache directory, which must already exist, and a
		// non-relocatable cacher. An explicit cacheDir always gets a relocatable cacher.
		if (cacheDir == null) {
			this.workspace = WorkspaceConfigurator.getTrailsWorkspace(baseDir, projectDir, log);
			this.cacher = WorkspaceConfigurator.getPackageCacher(projectDir, log, workspace.getVersionSet());
		} else {
			this.workspace = WorkspaceConfigurator.getTrailsWorkspace(cacheDir, baseDir, projectDir, log);
			this.cacher = WorkspaceConfigurator.getRelocatablePackageCacher(projectDir, log, workspace.getVersionSet(), cacheDir);
		}
	}

	/**
	 * Constructor for a TrailsBootstrap. It initializes both the PackageCacher and the TrailsWorkspace using
	 * a base directory, a project directory, a platform, and a Log object to be used for logging.
	 * 
	 * @param cacheDir directory to override the default path to the cache, or null to use the default.
	 * @param baseDir directory to start looking in for Trails configurations. In most cases this is the packages directory.
	 * @param projectDir directory of the root package.
	 * @param platform platform type to use.
	 * @param log logging instance to be used in executing commands.
	 * @throws TrailsException
	 */
	private TrailsBootstrap(String cacheDir, String baseDir, String projectDir, String platform, Log log)
			throws TrailsException {
		// Same pairing as the other constructor, except that the platform string replaces the
		// platform that would otherwise be derived from the project directory.
		if (cacheDir == null) {
			this.workspace = WorkspaceConfigurator.getTrailsWorkspace(baseDir, projectDir, BrazilPlatformType
					.valueOf(platform), log);
			this.cacher = WorkspaceConfigurator.getPackageCacher(projectDir, log, workspace.getVersionSet());
		} else {
			this.workspace =
					WorkspaceConfigurator.getTrailsWorkspace(cacheDir, baseDir, projectDir, BrazilPlatformType
							.valueOf(platform), log);
			this.cacher = WorkspaceConfigurator.getRelocatablePackageCacher(projectDir, log,
					workspace.getVersionSet(), cacheDir);
		}
	}

	/**
	 * Static factory to initialize and get a TrailsBootstrap.
	 * 
	 * @param baseDir directory to start looking for Trails configurations. In most cases this is the packages directory.
	 * @param projectDir directory of the root package.
	 * @param log logging instance to be used in executing commands.
	 * @return
	 * @throws TrailsException
	 */
	public static TrailsBootstrap getInstance(String baseDir, String projectDir, Log log)
			throws TrailsException {
		// A null cacheDir selects the default cache location.
		return new TrailsBootstrap(null, baseDir, projectDir, log);
	}

	/**
	 * Static factory to initialize and get a TrailsBootstrap, with an overriden platform type.
	 * 
	 * @param baseDir directory to start looking for Trails configurations. In most cases this is the packages directory.
	 * @param projectDir directory of the root package.
	 * @param log logging instance to be used in executing commands.
	 * @param platform to be used in executing commands.
	 * @return
	 * @throws TrailsException
	 */
	public static TrailsBootstrap getInstance(String baseDir, String projectDir, Log log, String platform)
			throws TrailsException {
		// This overload and the cache-directory one both take three strings and a Log. Only the
		// position of the Log tells them apart, so swapping arguments silently turns a platform
		// into a cache path or the reverse.
		return new TrailsBootstrap(null, baseDir, projectDir, platform, log);
	}

	/**
	 * Static factory to initialize and get a TrailsBootstrap, with an overriden cache directory.
	 * 
	 * @param cacheDir directory to override the default path to the cache.
	 * @param baseDir directory to start looking for Trails configurations. In most cases this is the packages directory.
	 * @param projectDir projectDir directory of the root package.
	 * @param log logging instance to be used in executing commands.
	 * @return
	 * @throws TrailsException
	 */
	public static TrailsBootstrap getInstance(String cacheDir, String baseDir, String projectDir, Log log)
			throws TrailsException {
		// A non-null cacheDir is used as given and is not checked for existence here. It also
		// forces a relocatable cacher.
		return new TrailsBootstrap(cacheDir, baseDir, projectDir, log);
	}

	/**
	 * Static factory to initialize and get a TrailsBootstrap, with an overriden cache directory and an overriden platform
	 * type.
	 * 
	 * @param cacheDir directory to override the default path to the cache.
	 * @param baseDir directory to start looking for Trails configurations. In most cases this is the packages directory.
	 * @param projectDir projectDir directory of the root package.
	 * @param log logging instance to be used in executing commands.
	 * @param platform to be used in executing commands.
	 * @return
	 * @throws TrailsException
	 */
	public static TrailsBootstrap getInstance(String cacheDir, String baseDir, String projectDir,
											  Log log, String platform)
			throws TrailsException {
		return new TrailsBootstrap(cacheDir, baseDir, projectDir, platform, log);
	}

	/**
	 * Caches the Config file for the package from the cache folder.
	 * 
	 * @param packageId Package Identifier of the package associated with the Config file.
	 * @param log logging instance to be used in executing commands.
	 * @throws TrailsException
	 */
	public void cacheConfigFile(BrazilPackageIdentifier packageId, Log log)
			throws TrailsException {
		// Local overrides, which include the root package, are built in place, so their config
		// file is never fetched into the cache.
		if (log.isDebugEnabled()) {
			log.debug("- Caching / Locating Config file");
		}
		if (!workspace.isLocalOverride(packageId)) {
			BrazilPackageRelease packageRelease = workspace.getPackageRelease(packageId);
			BrazilPlatformType configPrefix = workspace.getPlatform();
			// The target is resolved from the identifier of the resolved release, not from the
			// identifier passed in.
			File target =
					new File(cacher.getPackageLocations().getPackageConfigFileFromWorkspace(packageRelease
							.getPackageIdentifier(), workspace, log));
			cacher.cacheConfigFile(packageRelease, configPrefix, target, log);
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Package is local override, cache Config file unneccessary: " + packageId
						.getPackageIdentifier());
			}
		}
	}

	/**
	 * Bulk caches the packages from the cache folder.
	 * 
	 * @param packageIds Package Identifiers to cache.
	 * @param log logging instance to be used in executing commands.
	 * @throws TrailsException
	 */
	public void cachePackages(Collection<BrazilPackageIdentifier> packageIds, Log log)
			throws TrailsException {
		// Packages are handled in collection order, with each config file cached before the build
		// artifacts. The first TrailsException stops the loop, and packages already cached stay
		// cached. The callees repeat the override check, so calling them directly is equally
		// guarded.
		for (BrazilPackageIdentifier packageId : packageIds) {
			if (log.isDebugEnabled()) {
				log.debug("Caching package: " + packageId.getPackageIdentifier());
			}
			if (!workspace.isLocalOverride(packageId)) {
				cacheConfigFile(packageId, log);
				cacheSinglePackage(packageId, log);
				if (log.isDebugEnabled()) {
					log.debug("Package cached successfully: " + packageId.getPackageIdentifier());
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Package is local override, cache unneccessary: " + packageId.getPackageIdentifier());
				}
			}
		}
	}

	/**
	 * Caches the package from the cache folder.
	 * 
	 * @param packageId Package Identifier of the package to cache.
	 * @param log logging instance to be used in executing commands.
	 * @throws TrailsException
	 */
	public void cacheSinglePackage(BrazilPackageIdentifier packageId, Log log)
			throws TrailsException {
		if (log.isDebugEnabled()) {
			log.debug("- Caching / Locating Build Artifacts");
		}
		// Artifacts go under the workspace cache path for the workspace platform and flavor.
		if (!workspace.isLocalOverride(packageId)) {
			cacher
					.cachePackageBuildArtifacts(workspace.getPackageRelease(packageId), workspace.getPlatform(),
							workspace.getFlavor(), new File(workspace.getCachePath()), log);
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Package is local override, cache unneccessary: " + packageId.getPackageIdentifier());
			}
		}
	}

	/**
	 * Gets a collection of paths to all the build artifacts associated with each package Identifier.
	 * 
	 * @param packageIds Package Identifiers to search for artifacts.
	 * @param log logging instance to be used in executing commands.
	 * @return artifactPaths collection of paths to build artifacts in the packages.
	 * @throws TrailsException
	 */
	public Collection<String> getArtifactPath(Collection<BrazilPackageIdentifier> packageIds, Log log)
			throws TrailsException {
		// Every package's config file is read, local overrides included, so a missing config fails
		// the whole call. Duplicates are kept, and the order follows the packages and then their
		// listed artifacts. For example, a build directory "/w/Pkg/build" and an artifact
		// "lib/a.jar" give "/w/Pkg/build/lib/a.jar" with a "/" separator.
		log.debug("Constructing path for packages: " + packageIds);
		Collection<String> artifactPaths = new ArrayList<String>();
		for (BrazilPackageIdentifier packageId : packageIds) {
			log.debug("- Examining Package: " + packageId.getPackageIdentifier());
			BootstrapPackageConfig conf = parseConfig(packageId, log);
			for (BrazilArtifact artifact : conf.getArtifacts()) {
				log.debug("- Adding Artifact: " + artifact);
				// A local override's strategy knows where its output lives, such as the output
				// directories of an Eclipse project.
				if (workspace.isLocalOverride(packageId)) {
					artifactPaths.addAll(WorkspaceOverrideLocations.getOverrideStrategy(workspace)
							.getArtifactPaths(artifact, this, log));
					continue;
				}
				String packageBasePath =
						cacher.getPackageLocations().getPackageBuildDirectoryFromWorkspace(packageId, workspace, log);
				artifactPaths.add(packageBasePath + File.separator + artifact.getArtifactPath());
			}
		}
		log.debug("Path constructed: " + artifactPaths);
		return artifactPaths;
	}

	/**
	 * Determines the direct dependencies of a collection of package Identifiers by looking to their parsed configs.
	 * 
	 * @param packageIds of packages to look for dependencies.
	 * @param log logging instance to be used in executing commands.
	 * @return collection of package Identifiers of the direct dependencies.
	 * @throws TrailsException
	 */
	public Collection<BrazilPackageIdentifier> getDirectDependencies(
			Collection<BrazilPackageIdentifier> packageIds, Log log) throws TrailsException {
		// Only one level is resolved, and dependencies of the returned packages are not followed.
		// The set removes duplicates shared between packages, and its iteration order is
		// unspecified.
		log.debug("Determining direct dependencies for packages: " + packageIds);
		final Set<BrazilPackageIdentifier> deps = new HashSet<BrazilPackageIdentifier>();
		for (BrazilPackageIdentifier packageId : packageIds) {
			log.debug("- Examining Package: " + packageId.getPackageIdentifier());
			BootstrapPackageConfig conf = parseConfig(packageId, log);
			for (BrazilPackageIdentifier newId : conf.getDependencies()) {
				log.debug("- Adding Dependency: " + newId);
				deps.add(newId);
			}
		}
		return deps;
	}

	/**
	 * Returns the initialized package cacher.
	 * 
	 * @return
	 */
	public PackageCacher getCacher() {
		return cacher;
	}

	/**
	 * Returns the initialized TrailsWorkspace.
	 * 
	 * @return
	 */
	public TrailsWorkspace getWorkspace() {
		return workspace;
	}

	/**
	 * Parse a package config based on a package Identifier.
	 * 
	 * @param packageId Package Identifier of associated package.
	 * @param log to be used while parsing Config.
	 * @return Config Object of associated package.
	 * @throws TrailsException
	 */
	private BootstrapPackageConfig parseConfig(BrazilPackageIdentifier packageId, Log log)
			throws TrailsException {
		// The stream is always closed, whether the parse succeeds or fails. A missing file and a
		// parse error both become TrailsException naming the config path.
		String configPath =
				cacher.getPackageLocations().getPackageConfigFileFromWorkspace(packageId, workspace, log);
		FileInputStream configStream = null;
		BootstrapPackageConfig conf;
		try {
			configStream = new FileInputStream(configPath);
			log.debug("- Parsing Config file");
			conf = BootstrapPackageConfig.parseConfig(configPath, configStream);
		} catch (FileNotFoundException e) {
			throw new TrailsException("Error! File not found: " + configPath, e);
		} catch (PropertyListParseException e) {
			throw new TrailsException("Error while parsing Config file: " + configPath, e);
		} finally {
			if (configStream != null) {
				try {
					configStream.close();
				} catch (IOException e) {
					// ignored; the config has already been read
				}
			}
		}
		return conf;
	}
}
