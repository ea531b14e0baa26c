package amazon.ht2.mini.trails.k;

/** Ant-related constants */
public final class MiniTrailsAntK {

    /** Default property used to find the Trails boot file */
    public static final String DEFAULT_HT2_BOOT_PATH_PROPERTY = "amazon.ht2.boot.path";

    /** Prevent instantiation of this non-instantiable class */
    private MiniTrailsAntK() {
    }

}
