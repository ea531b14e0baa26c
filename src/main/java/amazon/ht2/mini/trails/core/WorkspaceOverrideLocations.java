package amazon.ht2.mini.trails.core;

import amazon.ht2.mini.mom.BrazilPackageIdentifier;

import org.apache.commons.logging.Log;

/**
 * Convenience static methods to resolve overrides in a workspace. Doesn't do much validation.
 *
 * This delegates to a strategy that is chosen based on whether the workspace is an Eclipse workspace.
 */
public class WorkspaceOverrideLocations {

	/**
	 * Holds only static methods and is never instantiated.
	 */
	private WorkspaceOverrideLocations() { }

	/**
	 * Gets the build "override" path that corresponds to a specified package identifier from the workspace
	 * overrides - if it exists.
	 * 
	 * @param packageId package identifier to look for override on.
	 * @param workspace workspace to look in for overrides.
	 * @return path to the overriden directory.
	 * @throws TrailsException if application fails.
	 */
	public static String getBuildOverridePath(BrazilPackageIdentifier packageId, TrailsWorkspace workspace, Log log)
			throws TrailsException {
		return getOverrideStrategy(workspace).getBuildOverridePath(packageId, workspace, log);
	}

	/**
	 * Gets the source override for a specified package identifier from the workspace overrides - if it exists.
	 *
	 * @param packageId package identifier to look for override on.
	 * @param workspace workspace to look in for overrides.
	 * @return path to the overriden directory.
	 * @throws TrailsException if application fails.
	 */
	public static String getSourceOverridePath(BrazilPackageIdentifier packageId, TrailsWorkspace workspace, Log log)
			throws TrailsException {
		return getOverrideStrategy(workspace).getSourceOverridePath(packageId, workspace, log);
	}

	/**
	 * A new strategy is created on every call. The Eclipse strategy is chosen only when the
	 * workspace reports itself as Eclipse and the property below does not disable it.
	 */
	public static WorkspaceOverrideStrategy getOverrideStrategy(TrailsWorkspace workspace) {
		if (!ignoreEclipseWorkspaceKey() && workspace.isEclipseWorkspace()) {
			return new EclipseWorkspaceOverrideStrategy();		
		}
		return new WorkspaceOverrideStrategy();
	}
	
	private static boolean ignoreEclipseWorkspaceKey() {
		// System property that disables the Eclipse workspace strategy.
		return "true".equals(System.getProperty("amazon.ht2.ignoreEclipseWorkspaceKey"));
	}
}
