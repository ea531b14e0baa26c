package amazon.boomerang.core;

/**
 * Result of comparing two versions of the same product. It records which field differed first, the
 * two versions, and the sign of that difference. getMismatch returns null instead of an instance
 * when nothing differs.
 */
public class VersionMismatch {

    //The Mismatch types that all of the static compare methods produce
    public static final MismatchType MAJOR_VERSION_MISMATCH =
            new MismatchType("Product Major Version Conflict");
    public static final MismatchType MINOR_VERSION_MISMATCH =
            new MismatchType("Product Minor Version Conflict");
    public static final MismatchType PATCH_VERSION_MISMATCH =
            new MismatchType("Product Patch Version Conflict");
    public static final MismatchType BUILD_ID_MISMATCH =
            new MismatchType("Product Build ID Conflict");


    /**
     * The version that the current version was compared to.
     */
    private final ProductVersion comparedVersion;
    /**
     * The comparison value of this VersionMismatch; this is the value returned by
     * the {@link #compareVersions} method
     */
    private final int comparisonValue;
    /**
     * The version that was being compared.
     */
    private final ProductVersion currentVersion;
    /**
     * The type of mismatch this is.
     */
    private final MismatchType mismatchType;

    /**
     * Create a new VersionMismatch.
     *
     * @param mismatchType   Mismatch type between these products
     * @param currentVersion Version used to test the other version in this
     *                       mismatch
     * @param comparedVersion Version to compare the current version to
     * @param comparisonValue Value returned by the
     *                   {@link #compareVersions(ProductVersion, ProductVersion)}
     */
    private VersionMismatch(final MismatchType mismatchType, final ProductVersion currentVersion,
            final ProductVersion comparedVersion, final int comparisonValue) {
        super();
        this.mismatchType = mismatchType;
        this.currentVersion = currentVersion;
        this.comparedVersion = comparedVersion;
        this.comparisonValue = comparisonValue;
    }

    /////////////////////////
    // Interface Functions //
    /////////////////////////

    /**
     * Compare the two product version parameters and return an int,
     * indicating the degree of sameness or difference between the parameters.
     * This method compares major version number, minor version number, patch
     * version number and build ID, in that order, and returns the result of
     * the first field that differs.  Each field is compared as a long if both
     * values can be parsed as one, and as a string otherwise.  If all levels
     * are equal, the two ProductVersions are considered to be equal.
     *
     * @return A negative value if thisVersion is less than otherVersion, 0 if they
     * are equal, or a positive value if the first is greater than the second
     * @throws IllegalArgumentException If the product names or organization names
     *                                  of the two parameters are not equal
     */
    public static int compareVersions(final ProductVersion thisVersion,
                                      final ProductVersion other) {
        //First make sure these two products are equivalent
        if (!thisVersion.getOrganizationName().equals(other.getOrganizationName())) {
            // Names are compared with exact, case-sensitive equals, so "Org" and "org" count as
            // different and throw here. A null name on thisVersion throws NullPointerException
            // before this point.
            throw new IllegalArgumentException(
                    "Cannot compare products from different organizations ("
                            + thisVersion.getOrganizationName() + " and "
                            + other.getOrganizationName());
        }
        if (!thisVersion.getProductName().equals(other.getProductName())) {
            throw new IllegalArgumentException(
                    "Cannot compare products with different product names ("
                            + thisVersion.getProductName() + " and "
                            + other.getProductName());
        }

        //Then, compare their values
        final int majorVersionCompare = compareVersion(thisVersion.getMajorVersion(),
                other.getMajorVersion());
        // Fields are checked from most to least significant, and the first nonzero result is
        // returned. A major difference therefore hides any minor, patch or build difference.
        // Example: 2.0.0 against 1.9.9 is positive from the major field alone.
        if (majorVersionCompare != 0) {
            return(majorVersionCompare);
        }
        final int minorVersionCompare = compareVersion(thisVersion.getMinorVersion(),
                other.getMinorVersion());
        if (minorVersionCompare != 0) {
            return(minorVersionCompare);
        }
        final int patchVersionCompare = compareVersion(thisVersion.getPatchVersion(),
                other.getPatchVersion());
        if (patchVersionCompare != 0) {
            return(patchVersionCompare);
        }
        final int buildIDCompare = compareVersion(thisVersion.getBuildID(),
                other.getBuildID());
        if (buildIDCompare != 0) {
            return(buildIDCompare);
        }

        // Zero also results when fields differ only in spelling, such as "01" and "1", because
        // both parse to the long 1.
        return(0);
    }

    /**
     * Creates a version mismatch with the given type, current version, version
     * to compare to, and the value from the comparison
     *
     * @return A version mismatch with the given type, current version, version
     * to compare to, and the value from the comparison
     */
    public static VersionMismatch getInstance(final MismatchType mismatchType,
                                              final ProductVersion currentVersion,
                                              final ProductVersion comparedVersion,
                                              final int comparisonValue) {
        // Nothing is checked here. A null type or version is stored as given.
        return(new VersionMismatch(mismatchType, currentVersion, comparedVersion, comparisonValue));
    }

    /**
     * Compare these two products, or more specifically, their version strings,
     * and return a VersionMismatch describing the earliest difference found.
     * This method compares major version number, minor version number, patch
     * version number, build ID.  If the two products have different major
     * version numbers, a VersionMismatch with the {@link #MAJOR_VERSION_MISMATCH}
     * type will be returned, whose comparison value will be a negative value
     * if thisVersion has a lower version number than otherVersion, and a
     * positive value otherwise.  If the major versions are equal and the minor
     * versions are different, a {@link #MINOR_VERSION_MISMATCH} will be
     * returned.  If all previous levels are equal but the patch version is
     * different, a VersionMismatch with a {@link #PATCH_VERSION_MISMATCH}
     * type will be returned.  Finally, if minor and patch version numbers are
     * equal but the build ID is different, a {@link #BUILD_ID_MISMATCH}
     * VersionMismatch will be returned.  If all levels of the two products
     * are equal, a null pointer will be returned.
     *
     * @return A VersionMismatch describing the earliest difference found, or
     * a null pointer if the two versions are equal
     * @throws IllegalArgumentException If the product names or organization names
     *                                  of the two parameters are not equal
     */
    public static VersionMismatch getMismatch(final ProductVersion thisVersion,
                                              final ProductVersion other) {
        //First make sure these two products are equivalent
        if (!thisVersion.getOrganizationName().equals(other.getOrganizationName())) {
            throw new IllegalArgumentException(
                    "Cannot compare products from different organizations ("
                            + thisVersion.getOrganizationName() + " and "
                            + other.getOrganizationName());
        }
        if (!thisVersion.getProductName().equals(other.getProductName())) {
            throw new IllegalArgumentException(
                    "Cannot compare products with different product names ("
                            + thisVersion.getProductName() + " and "
                            + other.getProductName());
        }

        //Then, compare their values
        final int majorVersionCompare = compareVersion(thisVersion.getMajorVersion(),
                other.getMajorVersion());
        // The sign is that of compareVersion(thisVersion field, other field). It is kept as the
        // comparison value, so negative means thisVersion is lower.
        if (majorVersionCompare != 0) {
            return(getInstance(MAJOR_VERSION_MISMATCH, thisVersion, other, majorVersionCompare));
        }
        final int minorVersionCompare = compareVersion(thisVersion.getMinorVersion(),
                other.getMinorVersion());
        if (minorVersionCompare != 0) {
            return(getInstance(MINOR_VERSION_MISMATCH, thisVersion, other, minorVersionCompare));
        }
        final int patchVersionCompare = compareVersion(thisVersion.getPatchVersion(),
                other.getPatchVersion());
        if (patchVersionCompare != 0) {
            return(getInstance(PATCH_VERSION_MISMATCH, thisVersion, other, patchVersionCompare));
        }
        final int buildIDCompare = compareVersion(thisVersion.getBuildID(),
                other.getBuildID());
        if (buildIDCompare != 0) {
            return(getInstance(BUILD_ID_MISMATCH, thisVersion, other, buildIDCompare));
        }

        // Null, not an instance, signals that the versions are equal, and callers must check for
        // it. Numerically equal spellings such as "01" and "1" also end up here.
        return(null);
    }

    /**
     * Returns the version that was being compared to currentVersion.
     *
     * @return The version that was being compared to currentVersion.
     */
    public ProductVersion getComparedVersion() {
        return(comparedVersion);
    }

    /**
     * Returns the ComparisonValue from this VersionMismatch; this is the value returned by
     * the {@link #compareVersions} method
     *
     * @return The ComparisonValue from this VersionMismatch; this is the value returned by
     * the {@link #compareVersions} method
     */
    public int getComparisonValue() {
        return(comparisonValue);
    }

    /**
     * Returns the version that was being compared.  This is the version used to call the
     * compare method, and maintains the semantics as listed int the documentation for the
     * compare method.
     *
     * @return The version that was being compared
     */
    public ProductVersion getCurrentVersion() {
        return(currentVersion);
    }

    /**
     * Returns the type of mismatch this is.
     *
     * @return The type of mismatch this is.
     */
    public MismatchType getMismatchType() {
        return(mismatchType);
    }


    //////////////////////
    // Helper Functions //
    //////////////////////

    /**
     * Compare the two versions as longs; if either is not a long,
     * compare them as strings
     */
    private static int compareVersion(final String versionA, final String versionB) {
        // Identical strings return 0 without parsing, which also covers identical non-numeric
        // build IDs. A null versionA throws NullPointerException.
        if (versionA.equals(versionB)) {
            return(0);
        }

        //If the versions are different, check to see if they can be
        // represented as longs
        try {
            // The comparison is numeric only if both values parse: "10" against "9" is positive.
            // If either fails, including values beyond the long range, both are compared as text,
            // where "10a" sorts before "9" because '1' < '9'.
            Long a=Long.valueOf(versionA);
            Long b=Long.valueOf(versionB);
            return(a.compareTo(b));
        } catch (NumberFormatException e) {
          //Just compare them as strings
            return(versionA.compareTo(versionB));
        }
    }



    //////////////////
    // Inner Classes //
    //////////////////

    public static class MismatchType {

        /**
         * The version field mismatch type
         */
        private final String versionFieldMismatch;

        /**
         * Create a mismatch type
         *
         * @param code Message describing this mismatch type
         */
        private MismatchType(final String code) {
            // Private, so only the constants declared in VersionMismatch can exist.
            super();
            versionFieldMismatch = code;
        }

        /////////////////////////
        // Interface Functions //
        /////////////////////////

        /**
         * Returns the error type for mismatches on this field
         *
         * @return The error type for mismatches on this field
         */
        public String getVersionFieldMismatch() {
            return(versionFieldMismatch);
        }

    }

}
