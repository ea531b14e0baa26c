/*
 * Command-line entry point that caches a comma-separated list of packages for a project directory
 * and prints each package's build directory, one per line on standard output. It parses the list
 * with the helper the Ant tasks also use. It then builds a TrailsBootstrap from the project
 * directory and the running OS name and caches the packages. Only after that does it look up each
 * build directory in the bootstrap's workspace, in list order.
 */
package amazon.ht2.mini.trails.cmd;

import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.trails.core.TrailsBootstrap;
import amazon.ht2.mini.trails.core.TrailsWorkspace;
import amazon.ht2.mini.util.WorkspaceUtils;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

public final class MiniPackageCacher {

    /**
     * Used as the exit status for both a usage error and any failure while caching.
     */
    private static final int SYSTEM_EXIT_FAILURE_CODE = -1;

    public static void main(String[] args) {
        // Check usage
        if (args.length < 2) {
            // Usage text goes to standard error so that standard output holds only build
            // directories.
            System.err.println("USAGE: MiniPackageCacher <Project_Dir> <PackageName-1.0,OtherPackage-2.0>");
            System.err.println("Caches packages and prints package build roots one-per-line on STDOUT");
            System.exit(SYSTEM_EXIT_FAILURE_CODE);
        }

        // First argument: project dir
        String projectDir = args[0];
        String targetPlatform = System.getProperty("os.name");

        // Second argument: comma-separated list of packages.
        String packageIds = args[1];
        Log bootLog = WorkspaceUtils.getSimpleLog();

        try {
            // Parse the package ids using common codebase with ANT tasks
            List basePackageIds = WorkspaceUtils.parsePackageIdentifierList(packageIds);

            // Cache and retrieve the list of packages
            TrailsBootstrap bootstrap = TrailsBootstrap.getInstance(projectDir, targetPlatform, bootLog);
            // Caching must happen first, because the build directories are then read from the
            // workspace that this caching fills.
            bootstrap.cachePackages(basePackageIds, bootLog);

            // Print results
            TrailsWorkspace workspace = bootstrap.getWorkspace();
            for (Iterator i = basePackageIds.iterator(); i.hasNext();) {

                BrazilPackageIdentifier id = (BrazilPackageIdentifier) i.next();

                String baseDir = bootstrap.getCacher().getPackageLocations()
                        .getPackageBuildDirectoryFromWorkspace(id, workspace, bootLog);
                System.out.println(baseDir);
            }

        } catch (Throwable ex) {
            // Any Throwable, including a bad package list, ends here; directories printed before
            // the failure stay on standard output, and the process exits with the failure code.
            ex.printStackTrace(System.err);
            System.err.println("ERROR! while caching packages (see trace above)");
            System.exit(SYSTEM_EXIT_FAILURE_CODE);
        }
    }

}
