/*
 * Immutable holder for one package release as returned by
 * BMDSClient.getPackageVersionByVersionSet. All twelve values are strings, set once through the
 * constructor and exposed by getters; nothing is parsed or validated, so a null argument is stored
 * and returned unchanged.
 */
package amazon.picobmds;

public class BrazilPackageReleaseInfo {

    private final String branchCLN;
    private final String branchName;
    private final String majorVersionString;
    private final String packageName;
    private final String packageVersionId;
    private final String releaseDate;
    private final String releaseNotes;
    private final String requester;
    private final String sourceLocation;
    private final String versionSetName;
    private final String y;
    private final String z;
    
    /**
     * The parameter order differs from the order the fields are declared in, and since every
     * argument is a String, swapping two of them still compiles without warning; callers must
     * follow exactly this positional order.
     */
    public BrazilPackageReleaseInfo(
            final String packageName,
            final String majorVersionString,
            final String y,
            final String z,
            final String packageVersionId,
            final String versionSetName,
            final String branchName,
            final String branchCLN,
            final String sourceLocation,
            final String requester,
            final String releaseDate,
            final String releaseNotes) {
        this.packageName = packageName;
        this.majorVersionString = majorVersionString;
        this.y = y;
        this.z = z;
        this.packageVersionId = packageVersionId;
        this.versionSetName = versionSetName;
        this.branchName = branchName;
        this.branchCLN = branchCLN;
        this.sourceLocation = sourceLocation;
        this.requester = requester;
        this.releaseDate = releaseDate;
        this.releaseNotes = releaseNotes;
    }

    public String getBranchCLN() {
        return this.branchCLN;
    }

    public String getBranchName() {
        return this.branchName;
    }

    public String getMajorVersionString() {
        return this.majorVersionString;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getPackageVersionId() {
        return this.packageVersionId;
    }

    public String getReleaseDate() {
        return this.releaseDate;
    }

    public String getReleaseNotes() {
        return this.releaseNotes;
    }

    public String getRequester() {
        return this.requester;
    }

    public String getSourceLocation() {
        return this.sourceLocation;
    }

    public String getVersionSetName() {
        return this.versionSetName;
    }

    public String getY() {
        return this.y;
    }

    public String getZ() {
        return this.z;
    }   
    
}
