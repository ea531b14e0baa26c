package amazon.ht2.mini.trails.k;

/** Contains Brazil-lingo constants */
public final class PackageBuilderK {

    /** Environment variable that indicates a command line build */
    public static final String PACKAGE_BUILDER_BUILD_ENV_VAR = "PACKAGE_BUILDER_BUILD";

    /** The PBBuilder apollo environment directory-path */
    public static final String PBBUILDER_APOLLO_ENV_LOCATION = "/apollo/env/PBBuilder";

    /** The exact (base) name of the recognized HT2 cache-override directives file */
    public static final String HT2_FILENAME_TRAILS_CACHE_DISABLED = "trails.cache_disabled";

    /** Prevent instantiation of this non-instantiable class */
    private PackageBuilderK() {}
}
