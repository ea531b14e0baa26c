/*
 * A process-wide singleton that caches, per search space (a workspace root path), where locally
 * overridden packages sit on disk. Only overrides whose value is "." take part. Source locations
 * come from walking down from the root to a directory named after the package that holds a Config
 * file. Build locations come from walking <root>/build to a directory named after the package
 * identifier, or to a release directory whose major version matches, and then finding a build
 * directory beneath it. Each map is filled on the first lookup for a search space and reused until
 * clearCache removes it. Only getInstance is synchronized.
 */
package amazon.ht2.mini.trails.core;

import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilWorkspaceOverrides;
import amazon.ht2.mini.trails.k.WorkspaceK;
import amazon.ht2.mini.util.FileSystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

public class OverrideLocationCache {

	private static OverrideLocationCache _instance;
	/**
	 * _configOverrides maps each search space to the source paths
	 * of its local overrides
	 */
	private Map<String, Map<BrazilPackageIdentifier, String>> _configOverrides;
	/**
	 * _buildOverrides maps each search space to the build directories
	 * of its local overrides
	 */
	private Map<String, Map<BrazilPackageIdentifier, String>> _buildOverrides;
	/**
	 * Matches directory names that end in a dot, digits, a dot and digits, such as Foo-1.0.4.2.
	 */
	private final static Pattern wxyzReleaseDirPattern =
		Pattern.compile(".+" + "\\" + "." + "[0-9]+" + "\\" + "." + "[0-9]+");
	private final static FileFilter directoryFilter = new FileFilter() {
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		};
	};

	/**
	 * The root is visited with depth 7 and each level subtracts one, so the root and the six
	 * levels below it are examined.
	 */
	private final static int maxSourceSearchDepth = 7;

	/** don't allow instantiation */
	private OverrideLocationCache() {}

	public synchronized static OverrideLocationCache getInstance() {
		if (_instance == null) {
			_instance = new OverrideLocationCache();
		}
		return _instance;
	}

	public String getSourceOverrideLocation(BrazilPackageIdentifier pkg,
		 BrazilWorkspaceOverrides overrides, String searchSpace,Log log) throws TrailsException {
		initConfigOverrides(overrides, searchSpace, log);
		Map<BrazilPackageIdentifier, String> perWorkspaceOverrides = _configOverrides.get(searchSpace);
		// Null means no matching directory was found when this search space was scanned.
		return (null == perWorkspaceOverrides) ? null : perWorkspaceOverrides.get(pkg);
	}

	private void initConfigOverrides(BrazilWorkspaceOverrides overrides, String searchSpace,Log log)
		 throws TrailsException {
		if (_configOverrides == null) {
			_configOverrides = new HashMap<String, Map<BrazilPackageIdentifier, String>>();
		}
		if (!_configOverrides.containsKey(searchSpace)) {
			Map<BrazilPackageIdentifier, String> cache = new HashMap<BrazilPackageIdentifier, String>();
			Map<String, BrazilPackageIdentifier> localOverridePackages = getPackageOverridesByPackageName(overrides);
			cacheConfigFileLocations(searchSpace, new File(searchSpace), localOverridePackages, cache,maxSourceSearchDepth);
			log.debug("Cached source locations for local overrides in workspace "+searchSpace+": "+cache);
			_configOverrides.put(searchSpace, cache);
		}
	}

	private void cacheConfigFileLocations(String searchSpace, File startDir,
		 Map<String, BrazilPackageIdentifier> localOverridePackages,
		 Map<BrazilPackageIdentifier, String> cache, int maxDepth) {

		// The walk skips <root>/build so that build output is not taken for source; the match
		// relies on the parent path equalling searchSpace exactly as given.
		if (("build".equals(startDir.getName()) && startDir.getParentFile().getPath().equals(searchSpace)) ||
			 maxDepth == 0) {
			return;
		}
		// A directory with the package's name but no Config file is descended into. Once a match
		// is found, its subdirectories are not searched.
		if (localOverridePackages.containsKey(startDir.getName()) && new File(startDir,"Config").exists()) {
			cache.put(localOverridePackages.get(startDir.getName()), startDir.getAbsolutePath());
		} else {
			File[] subdirs = startDir.listFiles(directoryFilter);
			// listFiles gives null when the path is not a readable directory.
			if (null == subdirs) return;

			for (File directory : subdirs) {
				cacheConfigFileLocations(searchSpace, directory, localOverridePackages, cache, maxDepth - 1);
			}

		}
	}

	private Map<String, BrazilPackageIdentifier> getPackageOverridesByPackageName(
		 BrazilWorkspaceOverrides overrides) throws TrailsException {
		Map<String, BrazilPackageIdentifier> _overrides = new HashMap<String, BrazilPackageIdentifier>();
		for (BrazilPackageIdentifier override : overrides.getOverrides().keySet()) {
			// Only overrides pointing at "." are local. If two overrides share a package name, the
			// later one replaces the earlier.
			if (".".equals(overrides.getPackageOverride(override))){
				_overrides.put(override.getPackageName(), override);
			}
		}
		return _overrides;
	}

	private Map<String, BrazilPackageIdentifier> getPackageOverridesByPackageInterface(
		 BrazilWorkspaceOverrides overrides) throws TrailsException {
		Map<String, BrazilPackageIdentifier> _overrides = new HashMap<String, BrazilPackageIdentifier>();
		for (BrazilPackageIdentifier override : overrides.getOverrides().keySet()) {
			if (".".equals(overrides.getPackageOverride(override))){
				_overrides.put(override.getPackageIdentifier(), override);
			}
		}
		return _overrides;
	}

	public String getBuildOverrideLocation(BrazilPackageIdentifier pkg,
		 BrazilWorkspaceOverrides overrides, String searchSpace,Log log) throws TrailsException {
		initBuildOverrides(overrides, searchSpace, log);
		Map<BrazilPackageIdentifier, String> perWorkspaceOverrides = _buildOverrides.get(searchSpace);
		return (null == perWorkspaceOverrides) ? null : perWorkspaceOverrides.get(pkg);
	}

	private void initBuildOverrides(BrazilWorkspaceOverrides overrides, String searchSpace,Log log)
		 throws TrailsException {
		if (_buildOverrides == null) {
			_buildOverrides = new HashMap<String, Map<BrazilPackageIdentifier, String>>();
		}
		if (!_buildOverrides.containsKey(searchSpace)) {
			Map<BrazilPackageIdentifier, String> cache = new HashMap<BrazilPackageIdentifier, String>();
			Map<String, BrazilPackageIdentifier> localOverridePackages = getPackageOverridesByPackageInterface(overrides);
			// Unlike the source walk, this search starts inside <root>/build and uses the
			// WorkspaceK depth limit.
			cacheBuildDirLocations(new File(searchSpace,"build"), cache, localOverridePackages, WorkspaceK.OVERRIDES_MAX_SEARCH_DEPTH);
			log.debug("Cached build locations for local overrides in workspace "+searchSpace+": "+cache);
			_buildOverrides.put(searchSpace, cache);
		}
	}

	private void cacheBuildDirLocations(File startDir, Map<BrazilPackageIdentifier, String> cache,
		 Map<String, BrazilPackageIdentifier> localOverridePackages, int maxDepth) {

		if (maxDepth <= 0) return;

		if (localOverridePackages.containsKey(startDir.getName())) {
			String buildDir = FileSystemUtils.findDown(startDir,"build",WorkspaceK.OVERRIDES_MAX_SEARCH_DEPTH,false);
			cache.put(localOverridePackages.get(startDir.getName()), buildDir);

		} else if (wxyzReleaseDirPattern.matcher(startDir.getName()).matches()) {
			try{
				// A directory matching the version pattern is never descended into. If it is, for
				// example, the full version of an overridden package, it is cached under an
				// identifier built from its major version, and a name the version parser rejects
				// is silently skipped.
				String majorVersion = BrazilPackageRelease.getMajorVersionFromFullVersion(startDir.getName());
				if (localOverridePackages.containsKey(majorVersion)) {
					String buildDir = FileSystemUtils.findDown(startDir,"build",WorkspaceK.OVERRIDES_MAX_SEARCH_DEPTH,false);
					cache.put(BrazilPackageIdentifier.getInstance(majorVersion), buildDir);
				}
			} catch(IllegalArgumentException e){} //probably the directory name wasn't a full version
		} else {
			File[] subdirs = startDir.listFiles(directoryFilter);
			if (null == subdirs) return;

			for (File directory : subdirs) {
				cacheBuildDirLocations(directory, cache, localOverridePackages, maxDepth - 1);
			}
		}
	}

	/**
	 * The next lookup for this search space rescans the disk.
	 */
	public void clearCache(String searchSpace) {
		if (_buildOverrides != null) _buildOverrides.remove(searchSpace);
		if (_configOverrides != null) _configOverrides.remove(searchSpace);
	}
}
