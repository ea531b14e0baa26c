package amazon.ht2.mini.trails.k;

/** Trails' Constants used to parse a workspace-override file. */
public final class ParseWorkspaceOverrideK {

    /** The default file's encoding type */
    public static final String DEFAULT_FILE_ENCODING = "ISO-8859-1";

    /** This is an optional top-level key corresponding to a list of workspace-specific overrides */
    public static final String PACKAGES_KEY = "packages";

    /** Top-level key for the base package */
    public static final String BASE_KEY = "base";

    /**
     * Top-level key containing something like "live" - it's used to lookup the correct packages overrides for a
     * version-set
     */
    public static final String VERSION_SET_KEY = "versionSet";

    /** Key used within a 'base package' to determine if this is an Eclipse workspace */
    public static final String ECLIPSE_WORKSPACE_KEY = "isEclipseWorkspace";

    /** Property allowing service configuration to ignore override file {@value #ECLIPSE_WORKSPACE_KEY} */
    public static final String IGNORE_ECLIPSE_WORKSPACE_KEY = "amazon.ht2.ignoreEclipseWorkspaceKey";

    /** Prevent instantiation of this non-instantiable class */
    private ParseWorkspaceOverrideK() {}
}
