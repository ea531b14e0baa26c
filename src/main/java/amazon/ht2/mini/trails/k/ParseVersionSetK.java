package amazon.ht2.mini.trails.k;

/** Trails' constants used to parse version-set config files */
public final class ParseVersionSetK {

    /** The default file's encoding type */
    public static final String DEFAULT_FILE_ENCODING = "ISO-8859-1";

    /** Prefix of the version-set keys in the version-set JSON configuration file */
    public static final String VERSION_SET_KEY_PREFIX = "versionSet.";

    /** What gets appended to the current VersionSet prefix for the packages key segment */
    public static final String PACKAGES_KEY = "packages";

    /** Brazil tools version key, following the version-set prefix */
    public static final String BRAZIL_TOOLS_VERSION_KEY = "BrazilToolsVersion";

    /** Package master override key, following the version-set prefix */
    public static final String PACKAGE_MASTER_OVERRIDE_KEY = "packageMasterOverride";

    /** Prevent instantiation of this non-instantiable class */
    private ParseVersionSetK() {}
}
