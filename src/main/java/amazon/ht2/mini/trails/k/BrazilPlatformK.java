package amazon.ht2.mini.trails.k;

/** Contains Brazil platform-type constants */
public final class BrazilPlatformK {

    /** RHEL3's platform string value used to identify the platform */
    public static final String PLATFORM_STR_RHEL3 = "X86_LINUX_GCC32_GLIBC23";

    /** RHEL5's platform string value used to identify the platform */
    public static final String PLATFORM_STR_RHEL5 = "RHEL5";

    /** Platform determination script */
    public static final String GET_CURRENT_PLATFORM_SCRIPT =
        "/apollo/env/SDETools/bin/get-current-platform";

    /** Prevent instantiation of this non-instantiable class */
    private BrazilPlatformK() {}
}
