/*
 * Static helpers for setting up a workspace: reading the OS name, spotting a package-builder
 * environment, parsing comma-separated package lists, and loading version-set, Config and
 * PackageInfo files into their model objects. All three file loaders follow the same steps: check
 * that the file exists, open a stream, hand it to the model's own parse method, turn parse and
 * open failures into TrailsException, and close the stream in a finally block. Nothing here keeps
 * state, so the methods can be called in any order. OS checks match substrings, so osName must be
 * non-null.
 */
package amazon.ht2.mini.util;

import amazon.cheetah.core.PropertyListParseException;
import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.mom.BrazilVersionSet;
import amazon.ht2.mini.mom.BrazilWorkspaceOverrides;
import amazon.ht2.mini.trails.core.BootstrapPackageConfig;
import amazon.ht2.mini.trails.core.TrailsException;
import amazon.ht2.mini.trails.core.TrailsWorkspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

public final class WorkspaceUtils {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private WorkspaceUtils() {
    };

    /**
     * Builds "identifier [version]", e.g. identifier Foo at version 1.2 gives "Foo [1.2]".
     */
    public static String getPackageReferenceString(final BrazilPackageRelease bpr) {
        final StringBuilder output = new StringBuilder();
        output.append(bpr.getPackageIdentifier().getPackageIdentifier());
        output.append(" [");
        output.append(bpr.getVersion());
        output.append("]");
        return output.toString();
    }

    /**
     * The returned logger reports only error and fatal, so calls here that are guarded by
     * isDebugEnabled or isInfoEnabled print nothing through it.
     */
    public static Log getSimpleLog() {
        return new SimpleLog();
    }

    /**
     * Frugal caching is tied only to the OS: true exactly when isWindows is true.
     */
    public static boolean isFrugalCaching(final String osName) {
        return isWindows(osName);
    }

    public static boolean isLinux(final String osName) {
        // Case-insensitive substring test, so "Linux" and "GNU/Linux" both match.
        return (osName.toLowerCase().indexOf("linux") != -1);
    }

    /**
     * Check if we are running in a PackageBuilder environment.
     * First priority is checking for the PACKAGE_BUILDER_BUILD environment variable.
     * If that is set to "1", PackageBuilder environment is assumed to be enabled.
     * Otherwise, on linux machines, the PackageBuilder autoconfiguration
     * checks whether "/apollo/env/PBBuilder" exists.
     *
     * @param osName OS Name, determines if autoconfiguration should proceed
     * @param log log to write activity to
     *
     * @return true if we are running in a PackageBuilder environment
     */
    public static boolean isPackageBuilderBuild(final String osName, final Log log) {
        boolean isPackageBuilderBuild = false;
        try {
            // Only the exact value "1" turns this on; "true", "yes" or an unset variable all leave
            // it false.
            isPackageBuilderBuild = "1".equals(System.getenv("PACKAGE_BUILDER_BUILD"));
        } catch (final Throwable t) {
            // If getenv throws, the flag stays false and detection falls through to the directory
            // check below.
            if (log.isInfoEnabled()) {
                log.info(
                        "Problem: System.getenv() not supported by this JDK version. Please upgrade your JDK to 1.5.");
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("PACKAGE_BUILDER_BUILD environment var enabled? " + isPackageBuilderBuild);
        }

        // The directory probe runs only when the variable did not already enable the mode, so the
        // variable wins when both are present.
        if (!isPackageBuilderBuild) {
            // The directory check is only done on linux.
            if (isLinux(osName)) {

                final File pbBuilderDir = new File("/apollo/env/PBBuilder");
                if (pbBuilderDir.exists()) {
                    if (log.isInfoEnabled()) {
                        log.info("PackageBuilder environment detected at: " + "/apollo/env/PBBuilder");
                        log.info("Using PACKAGE_BUILDER_BUILD by default.");
                    }
                    isPackageBuilderBuild = true;

                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("PackageBuilder autoconfiguration returns: " + isPackageBuilderBuild);
        }
        return isPackageBuilderBuild;
    }

    public static boolean isWindows(final String osName) {
        return (osName.toLowerCase().indexOf("windows") != -1);
    }

    /**
     * Parses a comma delimited list of brazil package identifiers.
     *
     * @param packageListString a comma delimited list of brazil package identifiers.
     * @return a list of BrazilPackageIdentifier objects.
     */
    public static List<BrazilPackageIdentifier> parsePackageIdentifierList(final String packageListString) {
        final List<BrazilPackageIdentifier> packageList = new ArrayList<BrazilPackageIdentifier>();
        // Null, empty or whitespace-only input gives an empty list rather than a list holding one
        // blank identifier.
        if (packageListString != null && packageListString.trim().length() > 0) {
            // Each piece is trimmed before parsing, so "A, B" gives A and B; String.split drops
            // trailing empty pieces, so "A,B," still gives two entries.
            final String[] packageArray = packageListString.split(",");
            for (final String pid : packageArray) {
                packageList.add(BrazilPackageIdentifier.getInstance(pid.trim()));
            }
        }
        return packageList;
    }

    /**
     * Parses a comma delimited list of brazil package identifiers.
     *
     * @param packageListString a comma delimited list of brazil package identifiers.
     * @return a set of BrazilPackageIdentifier objects.
     */
    public static Set<BrazilPackageIdentifier> parsePackageIdentifierSet(final String packageListString) {
        final Set<BrazilPackageIdentifier> packageSet = new HashSet<BrazilPackageIdentifier>();
        // Duplicates collapse by BrazilPackageIdentifier equality, and the list's order is lost.
        packageSet.addAll(parsePackageIdentifierList(packageListString));
        return packageSet;
    }

    public static BrazilVersionSet parseVersionSet(final File versionSetFile)
            throws TrailsException {
        // The existence check comes first so that a missing file gets its own message before any
        // stream is opened.
        if (!versionSetFile.exists()) {
            throw new TrailsException("Error! Version Set file not found at: " + versionSetFile.getPath());
        }

        InputStream vsIn = null;
        try {
            vsIn = new FileInputStream(versionSetFile);
            final BrazilVersionSet ver = BrazilVersionSet.parseVersionSet(versionSetFile.getPath(), vsIn);
            return ver;
        } catch (final PropertyListParseException ple) {
            throw new TrailsException(
                    "Error while parsing VersionSet file: " + versionSetFile.getPath(), ple);
        } catch (final FileNotFoundException fnfe) {
            // This can still happen after the exists check, for example if the path is a directory
            // or cannot be read.
            throw new TrailsException("VersionSet file not found at: " + versionSetFile.getPath(), fnfe);
        } finally {
            // The close error is ignored so that it cannot replace the parsed result or the
            // TrailsException already being thrown.
            if (vsIn != null) {
                try {
                    vsIn.close();
                } catch (final IOException ioe) {
                    // swallow it
                }
            }
        }
    }

    public static BootstrapPackageConfig getConfiguration(final String pkgPath, final Log log)
            throws TrailsException {
        // The file is always named "Config" and sits directly inside pkgPath.
        final File configFile = new File(pkgPath, "Config");
        if (!configFile.exists()) {
            throw new TrailsException("Error! Config file not found in directory: " + pkgPath);
        }

        if (log.isDebugEnabled()) {
            log.debug("Found Config file: " + configFile);
        }

        InputStream configIn = null;
        try {
            configIn = new FileInputStream(configFile);
            final BootstrapPackageConfig config =
                    BootstrapPackageConfig.parseConfig(configFile.getPath(), configIn);
            return config;
        } catch (final FileNotFoundException fnfe) {
            // Unlike the other loaders, this wraps the open failure without attaching the original
            // exception as the cause.
            throw new TrailsException("Error! Config file not found: " + configFile);
        } catch (final PropertyListParseException ple) {
            throw new TrailsException("Error while parsing Config file", ple);
        } finally {
            if (configIn != null) {
                try {
                    configIn.close();
                } catch (final IOException ioe) {
                    // swallow it
                }
            }
        }
    }

    public static BrazilWorkspaceOverrides parseWorkspaceOverrides(final File packageInfoFile,
            final BootstrapPackageConfig bootstrap) throws TrailsException {
        if (!packageInfoFile.exists()) {
            throw new TrailsException("Error! PackageInfo file not found at: "
                                      + packageInfoFile.getPath());
        }

        InputStream pkgInfoIn = null;
        try {
            pkgInfoIn = new FileInputStream(packageInfoFile);
            final BrazilWorkspaceOverrides pkgInfo =
                    BrazilWorkspaceOverrides.parsePackageInfo(packageInfoFile.getPath(), pkgInfoIn,
                            bootstrap);
            return pkgInfo;
        } catch (final PropertyListParseException ple) {
            throw new TrailsException(
                    "Error while parsing PackageInfo file: " + packageInfoFile.getPath(), ple);
        } catch (final FileNotFoundException fnfe) {
            throw new TrailsException("PackageInfo file not found at: " + packageInfoFile.getPath(), fnfe);
        } finally {
            if (pkgInfoIn != null) {
                try {
                    pkgInfoIn.close();
                } catch (final IOException ioe) {
                    // swallow it
                }
            }
        }
    }

    public static BrazilWorkspaceOverrides parseWorkspaceOverrides(final File packageInfoFile)
            throws TrailsException {
        return parseWorkspaceOverrides(packageInfoFile, null);
    }


    public static void validateCacheEnabled(final TrailsWorkspace ws, final Log log)
            throws TrailsException {
        // The mere presence of this marker file in the workspace cache directory disables the
        // shared cache; its contents are never read.
        final File cacheLock = new File(ws.getCachePath(), "trails.cache_disabled");
        if (cacheLock.exists()) {
            // Both lines go to error, which SimpleLog prints, so the user sees the advice before
            // the exception propagates.
            log.error("Shared cache has been disabled on this host by the presence of this file: "
                      + cacheLock);
            log
                    .error("Please use a different cache directory on this host by using a user-specific cache directory override. Please see the HappyTrails FAQ for details.");
            throw new TrailsException(
                    "Shared cache has been disabled on this host. Please see the HappyTrails FAQ for details.");
        }
    }

    /**
     * Candidates are tried in the order given, and the first one that is an existing regular file
     * is returned; directories do not count.
     */
    public static String findSystemCommand(final String... commands) throws TrailsException {
        final StringBuilder paths = new StringBuilder();
        for (final String path : commands) {
            final File commandFile = new File(path);
            if (commandFile.isFile()) {
                return path;
            } else {
                // Each path that is tried is added with a trailing colon, so "/a" and "/b" both
                // missing give "/a:/b:" in the message.
                paths.append(path).append(":");
            }
        }
        throw new TrailsException("Could not find a valid system command from " + paths.toString());
    }
}
