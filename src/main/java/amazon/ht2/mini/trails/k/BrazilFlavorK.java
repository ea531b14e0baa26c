package amazon.ht2.mini.trails.k;

/**
 * Brazil flavor constants.
 */
public final class BrazilFlavorK {

    /** The default flavor */
    public static final String DEV_STD_PTHREAD = "DEV.STD.PTHREAD";

    /** A generic flavor that does not specify any particular compilation mode */
    public static final String GENERIC_FLAVOR = "generic-flavor";


    /** Prevent instantiation of this non-instantiable class */
    private BrazilFlavorK() {
    }
}
