package amazon.ht2.mini.trails.core;

import amazon.ht2.mini.mom.BrazilArtifact;
import amazon.ht2.mini.mom.BrazilPackageIdentifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * This class is responsible for computing the package-override paths for
 * packages that are specified in a bootstrap config file.  The paths this
 * class computes will be used by the workspace cacher to prepare the packages
 * for use in the HT2 workspace.
 * <p>
 * The override discovery process computes two override paths for each package
 * (which may or may not be the same path):</br>
 * 1) the path to where the 'live' source for the package is located; and</br>
 * 2) the path where the build artifacts for the package are located.
 */
public class WorkspaceOverrideStrategy {

    /**
     * This method is used to compute the path to where the 'live' source for
     * the current package resides.  In the context of HT2, this usually refers
     * to either (a) the path within the current workspace where the package is
     * located, or (b) some other local copy of the package source found under
     * the workspace root.
     * <p>
     * This process goes through a series of applicable fall-backs, all of which
     * are described in the implementation.
     *
     * @param packageIdentifier the identifier of the package being cached
     * @param workspace an object that represents the current workspace
     * @param log object suitable for logging debugging statements
     *
     * @return the computed path to the package source (usually living under the
     * current workspace), if found
     *
     * @throws TrailsException if there was a problem computing the package-override
     * path
     */
    public String getSourceOverridePath(
            final BrazilPackageIdentifier packageIdentifier,
            final TrailsWorkspace workspace,
            final Log log)
            throws TrailsException {

        // (1) check bootstrap config file's packageInfo override, if specified
        String overridePath = workspace.getLocalOverridePath(packageIdentifier);
        // Kept before any fallback replaces overridePath, so the error below reports what the
        // packageInfo override said rather than the fallback result.
        final String originalOverridePath = overridePath;

        // (2) if its the current project root, then use the project root path
        if (workspace.isRootPackage(packageIdentifier)) {
            // The root package always takes the project root path, even when its packageInfo
            // override names another directory or ".".
            overridePath = workspace.getProjectRootPath();
            log.debug("Searched project root path: " + overridePath);
        }

        // (3) if the packageInfo overrides specified a "." as a replacement for
        // the package source override path, then search under the workspace root
        // for this package.
        else if (".".equals(overridePath)) {
            // make use of the override cache to avoid multiple traversal of the workspace
            // for the *same* package-override
            overridePath = OverrideLocationCache.getInstance()
                    .getSourceOverrideLocation(
                        packageIdentifier,
                        workspace.getWorkspaceOverrides(),
                        workspace.getWorkspaceRootPath(),
                        log);
        } else {
            // Otherwise, the bootstrap config file specified a specific override
            // source directory, so there is nothing left to compute
            log.debug("Specific override directory given: " + overridePath);
        }

        // (4) make sure that a valid (existing) file has been discovered; if not,
        // then throw an exception that reports the original packageInfo override.
        if (!isValidFile(overridePath)) {
            // Also reached when a non-root package has no override (null), since isValidFile
            // rejects null instead of throwing.
            throw new TrailsException("Error while computing path for package ["
                + packageIdentifier.getPackageIdentifier() + "].\n"
                + "No suitable override SOURCE"
                + " directory found\n"
                + "under workspace root ("
                + workspace.getWorkspaceRootPath()
                + ").\n"
                + "Original packageInfo override is: "
                + originalOverridePath);
        }

        log.debug("Override Found! Using override: " + overridePath);

        return overridePath;
    }

    /**
     * This method is used to compute the path to where the BUILD artifacts for the
     * current package reside.
     * <p>
     * For more information refer to:
     * {@link #getSourceOverridePath(BrazilPackageIdentifier, TrailsWorkspace, Log)}
     *
     * @param packageIdentifier the identifier of the package being cached
     * @param workspace an object that represents the current workspace
     * @param log object suitable for logging debugging statements
     *
     * @return the computed path to the package build-artifacts (usually living under
     * the current workspace), if found
     *
     * @throws TrailsException if there was a problem computing the package-override
     * path
     *
     * @see #getSourceOverridePath(BrazilPackageIdentifier, TrailsWorkspace, Log)
     */
    public String getBuildOverridePath(
            final BrazilPackageIdentifier packageIdentifier,
            final TrailsWorkspace workspace,
            final Log log)
            throws TrailsException {

        // Unlike the source lookup, the root package here goes through the override cache rather
        // than taking the project root directly.
        final String originalOverridePath = workspace.getLocalOverridePath(packageIdentifier);
        String overridePath = originalOverridePath;

        if (workspace.isRootPackage(packageIdentifier) || ".".equals(overridePath)) {
            overridePath = OverrideLocationCache.getInstance()
                    .getBuildOverrideLocation(
                        packageIdentifier,
                        workspace.getWorkspaceOverrides(),
                        workspace.getWorkspaceRootPath(),
                        log);
        }
        // This package info override specified a specific override directory.
        // Use <override-dir>/build/ if it exists, otherwise keep the given
        // override path.
        else {
            // Example: override "/ws/Foo" with "/ws/Foo/build" present yields that build
            // directory's absolute path; without it the override itself is kept and must exist.
            final File buildFile = new File(overridePath, "build");
            if (buildFile.exists()) {
                overridePath = buildFile.getAbsolutePath();
            } else {
                log.debug("Specific override directory given: " + overridePath
                        + "\nHowever, a 'build' directory was not found under the specified override dir.");
            }
        }

        // Same rule as for source: a null or nonexistent path throws, quoting the original
        // override.
        if (!isValidFile(overridePath)) {
            throw new TrailsException("Error while computing path for package ["
                + packageIdentifier.getPackageIdentifier() + "].\n"
                + "No suitable override BUILD"
                + " directory found\n"
                + "under workspace root ("
                + workspace.getWorkspaceRootPath()
                + ").\n"
                + "Original packageInfo override is: "
                + originalOverridePath);
        }

        log.debug("Override Found! Using override: " + overridePath);

        return overridePath;
    }

    /**
     * Always returns exactly one path, the cacher's default artifact path, in a newly created
     * list.
     */
    public Collection<String> getArtifactPaths(
        final BrazilArtifact artifact,
        final TrailsBootstrap bootstrap,
        final Log log)
    throws TrailsException {

        final List<String> artifactPaths = new ArrayList<String>();
        artifactPaths.add(bootstrap.getCacher().getPackageLocations().getDefaultArtifactPath(artifact, bootstrap.getWorkspace(), log));
        return artifactPaths;
    }

    /**
     * Checks existence only, so a regular file passes as well as a directory; null gives false.
     */
    protected boolean isValidFile(String filePath) {
        return ((filePath != null) &&(new File(filePath).exists()));
    }
}
