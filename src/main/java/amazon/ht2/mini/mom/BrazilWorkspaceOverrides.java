package amazon.ht2.mini.mom;

import amazon.cheetah.core.ContextEventHandlerBaseImpl;
import amazon.cheetah.core.EventBasedPropertyListParser;
import amazon.cheetah.core.PropertyListParseException;
import amazon.ht2.mini.trails.core.BootstrapPackageConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class BrazilWorkspaceOverrides {

	/**
	 * e.g. "./src" and "/home/ws" are local, "myBranch" is not; null or empty gives false.
	 */
	public static boolean isLocalOverride(String override) {
		if (override != null && override.length() > 0) {
			char firstChar = override.charAt(0);
			return firstChar == '/' || firstChar == '.';
		}
		return false;
	}

	public static BrazilWorkspaceOverrides parsePackageInfo(String name,
			InputStream is, BootstrapPackageConfig bootstrapPkgCfg)
			throws PropertyListParseException {

		// The package info is read using ISO-8859-1
		InputStreamReader reader = new InputStreamReader(is, Charset
				.forName("ISO-8859-1"));

		WorkspaceOverridesEventHandler handler = new WorkspaceOverridesEventHandler();
		new EventBasedPropertyListParser(reader, name, handler).parseInput();

		// now that we have the overrides, overwrite any we find from the
		// bootstrap file if we find it
		Map<BrazilPackageIdentifier, String> overrides = handler.getOverrides();
		if (bootstrapPkgCfg != null) {
			// The bootstrap package always maps to ".", replacing any value parsed from the
			// stream.
			overrides.put(bootstrapPkgCfg.getPackageIdentifier(), ".");
		}
		// Only this path can set the Eclipse flag; the public getInstance always passes false.
		return getInstance(handler.getVersionSetName(), overrides, handler
				.isEclipseWorkspace());
	}

	public static BrazilWorkspaceOverrides parsePackageInfo(String name,
			InputStream is) throws PropertyListParseException {
		return parsePackageInfo(name, is, null);
	}

	// Private

	/**
	 * Contains the package name-major version and package versions specified as
	 * overrides. This might look like {package1-1 = myTestBranch}
	 */
	private final Map<BrazilPackageIdentifier, String> packageOverrides;

	/*
	 * Version Set associated with these overrides.
	 */
	private final String versionSetName;

	/*
	 * True if this is an Eclipse workspace.
	 */
	private final boolean isEclipseWorkspace;

	/**
	 * Constructs this class from an overrides map.
	 * 
	 * @param versionSetName
	 *            the name of the version set
	 * @param overrides
	 *            a map from package names to overrides
	 * @param isEclipseWorkspace
	 *            true if this is a BrazilEclipseWorkspace
	 */
	private BrazilWorkspaceOverrides(String versionSetName,
			Map<BrazilPackageIdentifier, String> overrides,
			boolean isEclipseWorkspace) {
		this.versionSetName = versionSetName;
		// A read-only view over the given map, not a copy.
		this.packageOverrides = Collections.unmodifiableMap(overrides);
		this.isEclipseWorkspace = isEclipseWorkspace;
	}

	public static BrazilWorkspaceOverrides getInstance(String versionSetName,
			Map<BrazilPackageIdentifier, String> overrides) {
		return getInstance(versionSetName, overrides, false);
	}

	private static BrazilWorkspaceOverrides getInstance(String versionSetName,
			Map<BrazilPackageIdentifier, String> overrides,
			boolean isEclipseWorkspace) {
		return new BrazilWorkspaceOverrides(versionSetName, overrides,
				isEclipseWorkspace);
	}

	// Public

	/**
	 * Returns true if this workspace was created as part of a conversion of a
	 * Brazil Workspace to an Eclipse Workspace.
	 */
	public boolean isEclipseWorkspace() {
		return this.isEclipseWorkspace;
	}

	/**
	 * Returns a string that includes either the relative path to the package in
	 * the workspace that this package overrides, or the brazil-version-set
	 * entry for this workspace.
	 */
	public String getPackageOverride(BrazilPackageIdentifier packageIdentifier) {
		// Returns null when the package has no override.
		return packageOverrides.get(packageIdentifier);
	}

	/**
	 * Returns this object's overrides.
	 */
	public Map<BrazilPackageIdentifier, String> getOverrides() {
		return Collections.unmodifiableMap(packageOverrides);
	}

	/*
	 * Returns the version set that goes with these overrides.
	 */
	public String getVersionSetName() {
		return this.versionSetName;
	}

	/**
	 * This class specializes
	 * {@link amazon.cheetah.core.ContextEventHandlerBaseImpl} to supply custom
	 * parsing of workspace overrides contained to be stored in versionSet-base
	 * and packages.
	 **/
	private static final class WorkspaceOverridesEventHandler extends
			ContextEventHandlerBaseImpl {

		private Map<BrazilPackageIdentifier, String> overrides = new HashMap<BrazilPackageIdentifier, String>();
		/**
		 * Used when the content has no base.versionSet entry.
		 */
		private String versionSetName = "live";
		private boolean isEclipseWorkspace = false;

		public WorkspaceOverridesEventHandler() {
			super();
		}

		@Override
		public void valueString(final String leafValue,
				final LinkedList<String> context) {

			// Matches the leaf at base.versionSet.
			if (context.size() == 2 && "versionSet".equals(context.getLast())
					&& "base".equals(context.getFirst())) {
				versionSetName = leafValue;

			} else if (context.size() == 2
					&& "packages".equals(context.getFirst())) {
				// Package keys must be in "name-major" form; a malformed key throws
				// IllegalArgumentException out of the parse, not PropertyListParseException.
				BrazilPackageIdentifier bpi = BrazilPackageIdentifier
						.getInstance(context.getLast());
				overrides.put(bpi, leafValue);

			} else if (context.size() == 2
					&& "isEclipseWorkspace".equals(context.getLast())
					&& "base".equals(context.getFirst())
					&& "true".equalsIgnoreCase(leafValue)) {
				isEclipseWorkspace = true;
			}
		}

		public Map<BrazilPackageIdentifier, String> getOverrides() {
			return overrides;
		}

		public String getVersionSetName() {
			return versionSetName;
		}

		public boolean isEclipseWorkspace() {
			return isEclipseWorkspace;
		}
	}

}
