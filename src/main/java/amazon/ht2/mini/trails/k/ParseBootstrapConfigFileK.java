package amazon.ht2.mini.trails.k;

/**
 * Constants for parsing the bootstrap config file. JAR_ARTIFACT_TYPE_TAG and
 * JAR_ARTIFACT_EXTENSION both hold "jar" but are separate constants, so changing one leaves the
 * other as it is.
 */
public final class ParseBootstrapConfigFileK {

    /** The default file's encoding type */
    public static final String DEFAULT_FILE_ENCODING = "ISO-8859-1";

    /** The dependencies JSON key prefix */
    public static final String DEPENDENCIES_KEY = "dependencies";

    /** The jar-file tag within artifact names */
    public static final String JAR_ARTIFACT_TYPE_TAG = "jar";

    /** The jar-file suffix */
    public static final String JAR_ARTIFACT_EXTENSION = "jar";

    /** The JavaLibrary JSON key prefix */
    public static final String JAVALIBRARY_KEY = "javalibrary";

    /** Prefix added to package name for the packages key-value pair */
    public static final String PACKAGE_PAIR_KEY = "package.";

    /** The interfaces package JSON key prefix */
    public static final String INTERFACES_KEY = "interfaces";

    /** The targets package JSON key prefix */
    public static final String TARGETS_KEY = "targets";

    /** The builtJars package JSON key prefix */
    public static final String BUILT_JARS_KEY = "builtJars";

    /** The 'type' key */
    public static final String TYPE_KEY = "type";

    /** Jar location to be copied into workspace */
    public static final String JAR_ARTIFACT_DIR = "lib";

    /** Prevent instantiation of this non-instantiable class */
    private ParseBootstrapConfigFileK() {}
}
