package amazon.ht2.mini.trails.k;

import amazon.ht2.mini.mom.BrazilPlatformType;

/**
 * Defines constants used within and regarding a {@link amazon.ht2.mini.trails.core.TrailsWorkspace}.
 */
public final class WorkspaceK {

    /** The maximum number of directories to search under the workspace root for package overrides */
    public static final int OVERRIDES_MAX_SEARCH_DEPTH = 10;

    /** Subdirectory within brazil-pkg-cache where packages live */
    public static final String BRAZIL_CACHE_PACKAGES_DIR = "packages";

    /** Subdirectory within a packages checkout where Java classes live */
    public static final String JAVA_CACHE_PACKAGES_DIR = "pkg";

    /** Brazil-related pathname for the brazil-cache's temp directory */
    public static final String BRAZIL_CACHE_TEMP_DIR = "tmp";

    /** The name of the workspace override dir containing the current package's src files */
    public static final String PACKAGE_LOCATIONS_WORKSPACE_SRC_DIR = "src";

    /** The name of the workspace override dir containing the current package's flavor specific src files */
    public static final String PACKAGE_LOCATIONS_FLAVOR_SRC_DIR = "src";

    /** The name of the Brazil package config file */
    public static final String BRAZIL_CONFIG_FILE_NAME = "Config";

    /** The name of the workspace override dir containing the current package's build artifacts */
    public static final String PACKAGE_LOCATIONS_WORKSPACE_BUILD_DIR = "build";

    /** The name of the workspace override dir containing the current package's flavor specific artifacts */
    public static final String PACKAGE_LOCATIONS_FLAVOR_BUILD_DIR = "build";

    /** Directory for binary artifacts from Ant builds */
    public static final String PACKAGE_BIN_DIR = "bin";

    /** Directory for library artifacts from Ant builds */
    public static final String PACKAGE_LIB_DIR = "lib";

    /** The cache override regex pattern */
    public static final String CACHE_OVERRIDE_PATTERN = "^(.+\\.\\d+\\.\\d+)$";

    /** The suffix used to create a temporary package location */
    public static final String TRAILS_TEMP_FILE_SUFFIX = "tmp";

    /** The prefix used to create a temporary package location */
    public static final String TRAILS_TEMP_FILE_PREFIX = "hpt";

    /** The default location of the Brazil local package cache on Windows */
    public static final String DEFAULT_CACHE_LOCATION_WINDOWS = "C:/opt/brazil-pkg-cache";

    /** The default location of the Brazil local package cache on Unix-based machines */
    public static final String DEFAULT_CACHE_LOCATION_UNIX = "/opt/brazil-pkg-cache";

    /** The default Brazil Version Set name */
    public static final String DEFAULT_VERSION_SET_NAME = "live";

    /** The directory name where version sets exist in HT2 */
    public static final String VERSION_SETS_DIR_NAME = "versionSets";

    /** The packageInfo file name */
    public static final String PACKAGE_INFO_FILE_NAME = "packageInfo";

    /** Brazil release-info directory name */
    public static final String RELEASE_INFO_DIR_NAME = "release-info";

    /** The default HT2 build system flavor */
    public static final String DEFAULT_FLAVOR = BrazilFlavorK.DEV_STD_PTHREAD;

    /** System property used by users to specify a default HT2 BrazilPlatformType string */
    public static final String DEFAULT_PLATFORM_SYSTEM_KEY = "amazon.ht2.defaultplatform";

    /** Default platform for an HT2 workspace */
    public static final BrazilPlatformType DEFAULT_PLATFORM = new BrazilPlatformType(
            BrazilPlatformK.PLATFORM_STR_RHEL5);

    /** The delimiter used when specifying a list of packageIdentifiers */
    public static final String PACKAGE_IDENTIFIER_LIST_DELIMITER = ",";

    /** Prevent instantiation of this non-instantiable class */
    private WorkspaceK() {}
}
