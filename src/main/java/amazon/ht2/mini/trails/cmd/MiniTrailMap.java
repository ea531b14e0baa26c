/*
 * Command-line tool that takes a base dir, a cache dir and a comma-separated package list. For
 * each listed package it prints the identifier and version, then its config file, build dir and
 * source dir in the TrailsWorkspace. main checks the arguments, builds a TrailsBootstrap, parses
 * the list and calls dumpPackage for each package in order. Only the listed packages are shown,
 * not their dependencies.
 */
package amazon.ht2.mini.trails.cmd;

import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.mom.BrazilPackageRelease;
import amazon.ht2.mini.trails.core.TrailsBootstrap;
import amazon.ht2.mini.trails.core.TrailsException;
import amazon.ht2.mini.trails.core.TrailsWorkspace;
import amazon.ht2.mini.util.WorkspaceUtils;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Prints the version, config file, build dir and source dir of each
 * specified package.
 */
public class MiniTrailMap {

    public static void main(String[] args) {

        // Fewer than three arguments prints usage on standard output and exits with -1; extra
        // arguments are ignored.
        if (args.length < 3) {
            System.out.println("USAGE: MiniTrailMap <baseDir> <cachedir> <MyPackage-1.0,OtherPackage-2.0>");
            System.out.println("Maps out specified packages in your TrailsWorkspace.");
            System.out.println("NOTE: does not map out the transitive closure.");
            System.out.println("Use TrailMap in HappyTrails2 for transitive closure.");
            System.exit(-1);
        }

        // Pull out the arguments
        String baseDir = args[0];
        String cacheDir = args[1];
        String packages = args[2];
        String targetPlatform = System.getProperty("os.name");
        Log bootLog = WorkspaceUtils.getSimpleLog();

        try {
            // Bootstrap the Trails objects
            TrailsBootstrap bootstrap = TrailsBootstrap.getInstance(cacheDir, baseDir, targetPlatform, bootLog);

            // Parse the package list
            List basePackages = WorkspaceUtils.parsePackageIdentifierList(packages);

            // Dump out the information for each package
            for (Iterator i = basePackages.iterator(); i.hasNext();) {
                BrazilPackageIdentifier pkgId = (BrazilPackageIdentifier) i.next();
                dumpPackage(pkgId, bootstrap, bootLog);
            }

        } catch (Throwable ex) {
            // Any failure, including a TrailsException from dumpPackage, prints the trace and
            // exits with -1; packages already dumped stay printed.
            ex.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Reads the release and every location from the same workspace instance, so all four lines
     * describe one view of the package.
     */
    private static void dumpPackage(BrazilPackageIdentifier pkgId, TrailsBootstrap bootstrap, Log log) throws TrailsException {
        TrailsWorkspace workspace = bootstrap.getWorkspace();

        BrazilPackageRelease release = workspace.getPackageRelease(pkgId);
        // Prints the identifier with the release version in brackets; the labels below are padded
        // so their colons line up.
        System.out.println(pkgId.getPackageIdentifier() + " [" + release.getVersion() + "]");
        System.out.println("  Config file: " + bootstrap.getCacher().getPackageLocations().getPackageConfigFileFromWorkspace(pkgId, workspace, log));
        System.out.println("    Build dir: " + bootstrap.getCacher().getPackageLocations().getPackageBuildDirectoryFromWorkspace(pkgId, workspace, log));
        System.out.println("   Source dir: " + bootstrap.getCacher().getPackageLocations().getPackageSourceDirectoryFromWorkspace(pkgId, workspace, log));
        // A blank line separates one package's block from the next.
        System.out.println("");
    }

}
