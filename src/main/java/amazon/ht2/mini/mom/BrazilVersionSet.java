package amazon.ht2.mini.mom;

import amazon.cheetah.core.ContextEventHandlerBaseImpl;
import amazon.cheetah.core.EventBasedPropertyListParser;
import amazon.cheetah.core.PropertyListParseException;
import amazon.ht2.mini.trails.core.TrailsException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Instances of this class represent the contents of version sets.
 * 
 */
public final class BrazilVersionSet {

	private final String brazilToolsVersion;
	private final String packageMasterOverride;
	private final String name;
	/**
	 * Keys are "name-major" identifier strings, values are full versions.
	 */
	private final Map<String, String> packages;

	private BrazilVersionSet(String name, Map<String, String> packages,
			String brazilToolsVersion, String packageMasterOverride) {
		this.name = name;
		// Collections.unmodifiableMap is a read-only view, not a copy, so later changes to the
		// passed map still show through.
		this.packages = Collections.unmodifiableMap(packages);
		this.brazilToolsVersion = brazilToolsVersion;
		this.packageMasterOverride = packageMasterOverride;
	}

	/**
	 * Tools version and package master override are null here.
	 */
	public static BrazilVersionSet getInstance(String name,
			Map<String, String> packages) {
		return new BrazilVersionSet(name, packages, null, null);
	}

	public static BrazilVersionSet getInstance(String name,
			Map<String, String> packages, String brazilToolsVersion) {
		return getInstance(name, packages, brazilToolsVersion, null);
	}

	public static BrazilVersionSet getInstance(String name,
			Map<String, String> packages, String brazilToolsVersion,
			String packageMasterOverride) {
		return new BrazilVersionSet(name, packages, brazilToolsVersion,
				packageMasterOverride);
	}

	/**
	 * Factory method to create {@link BrazilVersionSet} by reading it's
	 * contents from a stream.
	 * 
	 * @param name
	 *            name of the version set
	 * @param is
	 *            input stream containing the version set contents
	 * @return instance of {@link BrazilVersionSet} built from the contents in
	 *         the stream
	 * @throws PropertyListParseException
	 *             if any error occurs while parsing the contents
	 */
	public static BrazilVersionSet parseVersionSet(String name, InputStream is)
			throws PropertyListParseException {

		// version sets are read using ISO-8859-1

		InputStreamReader reader = new InputStreamReader(is, Charset
				.forName("ISO-8859-1"));

		VersionSetEventHandler handler = new VersionSetEventHandler();
		// The resulting set's name comes from the content's "versionSet.<name>" key, falling back
		// to "unknown", not from the name parameter.
		new EventBasedPropertyListParser(reader, name, handler).parseInput();
		return getInstance(handler.getVersionSetName(), handler.getContents(),
				handler.getBrazilToolsVersion(), handler
						.getPackageMasterOverride());
	}

	/**
	 * Returns the suggested version of Brazil Tools.
	 * 
	 * @return version of Brazil Tools corresponding to the current version set,
	 *         or <code>null</code> if none was specified.
	 */
	public String getBrazilToolsVersion() {
		return brazilToolsVersion;
	}

	public String getName() {
		return name;
	}

	public BrazilPackageRelease getPackageReference(
			BrazilPackageIdentifier packageIdentifier) throws TrailsException {
		// Lookup is by the "name-major" string, so the identifier must match the version set key
		// exactly.
		String ver = packages.get(packageIdentifier.getPackageIdentifier());

		if (ver == null) {
			throw new TrailsException("Error: Version Set [" + name
							+ "] does not contain version for: "
							+ packageIdentifier.getPackageIdentifier()
							+ ". If the package has already been added "
							+ "to the version set, you may need to "
							+ "run 'brazil ws --sync -md' to update your "
							+ "workspace to reflect this.");
		}
		return BrazilPackageRelease.getInstance(packageIdentifier, ver);
	}

	public Map<String, String> getVersionSetEntries() {
		return packages;
	}

	/**
	 * Returns the packageMasterOverride property from the version set if
	 * present.
	 */
	public String getPackageMasterOverride() {
		return packageMasterOverride;
	}

	/**
	 * This class specializes {@link amazon.cheetah.core.ContextEventHandlerBaseImpl}
	 * to supply custom parsing of version set contents.
	 **/
	private static final class VersionSetEventHandler extends
			ContextEventHandlerBaseImpl {
		/**
		 * Initial capacity sized for large version sets, to avoid repeated rehashing while
		 * parsing.
		 */
		private static final int LIVE_VERSION_SET_APPROXIMATE_SIZE = 10000;

		private String brazilToolsVersion = null;
		private String packageMasterOverride = null;
		private final Map<String, String> contents = new HashMap<String, String>(
				LIVE_VERSION_SET_APPROXIMATE_SIZE);

		private boolean matchingPackages = false;
		private String versionSetName = "unknown";

		@Override
		public void startValueMap(LinkedList<String> context) {
			String key;

			int depth = context.size();
			switch (depth) {
			// A "packages" map two levels deep turns on collection of package entries.
			case 2:
				key = context.getLast();
				if ("packages".equals(key)) {
					matchingPackages = true;
				}
				break;
			case 1:
				key = context.getLast();
				// e.g. a top-level key "versionSet.live" sets the name to "live"; a later such key
				// replaces an earlier one.
				if (key.indexOf("versionSet.") == 0) {
					versionSetName = key.substring("versionSet.".length());
				}
			}

		}

		@Override
		public void endValueMap(LinkedList<String> context) {
			// Any map ending clears the flag, so packages are collected only until the first map
			// closes after "packages" opened.
			if (matchingPackages) {
				matchingPackages = false;
			}
		}

		@Override
		public void valueString(final String leafValue,
				LinkedList<String> context) {
			if (matchingPackages) {
				// Each leaf is keyed by its innermost key; a repeated key keeps the last value.
				contents.put(context.getLast(), leafValue);
			} else if (context.size() == 2) {
				String key = context.getLast();
				if ("BrazilToolsVersion".equals(key)) {
					this.brazilToolsVersion = leafValue;
				} else if ("packageMasterOverride".equals(key)) {
					this.packageMasterOverride = leafValue;
				}
			}
		}

		public String getPackageMasterOverride() {
			return packageMasterOverride;
		}

		public String getBrazilToolsVersion() {
			return brazilToolsVersion;
		}

		public Map<String, String> getContents() {
			return contents;
		}

		public String getVersionSetName() {
			return versionSetName;
		}

	}
}
