package amazon.ht2.mini.trails.k;

/** Contains Brazil artifact-related constants */
public final class BrazilArtifactK {

    /** The file-extension suffix for a directory BrazilArtifact */
    public static final String MAGICAL_DIRECTORY_ARTIFACT_EXTENSION = "$dir$";

    /** The default file-transport protocol used to retrieve BrazilArtifact objects */
    public static final String DEFAULT_BALS_ARTIFACT_TRANSPORT_PROTOCOL = "rsync";

    /** Prevent instantiation of this non-instantiable class */
    private BrazilArtifactK() {}
}
