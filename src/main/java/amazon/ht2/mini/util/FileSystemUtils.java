package amazon.ht2.mini.util;

import amazon.ht2.mini.trails.core.TrailsException;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/** Utility methods for a Java-based filesystem */
public final class FileSystemUtils {

    private FileSystemUtils() {
    }

    /**
     * Closes an I/O stream, and encapsulates any checked exceptions that may be thrown as well.
     */
    public static void closeOrThrow(final Closeable stream)
    throws TrailsException {
        // A null stream is ignored; an IOException from close is wrapped so callers handle only
        // TrailsException.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                throw new TrailsException(e);
            }
        }
    }

    /**
     * Recursively deletes all contents of the target directory
     */
    public static boolean deleteRecursive(final File target) {
        // Children go first because File.delete fails on a non-empty directory. Stops at the first
        // failure, and anything already deleted stays deleted.
        // A symbolic link is deleted itself; the directory it points to is left alone.
        if (target.isDirectory() && !Files.isSymbolicLink(target.toPath())) {
            File[] children = target.listFiles();
            if (children == null) {
                return false;
            }
            for (File member : children) {
                boolean succ = deleteRecursive(member);
                if (!succ) {
                    return false;
                }
            }
        }
        return target.delete();
    }

    /**
     * Given a file and a relative path, this method searches under the given directory (at most maxDepth levels
     * deep) for the relative path and returns the first match found, or null if there is none.
     */
    public static String findDown(
            final File startDir,
            final String relativeTargetPath,
            final int maxDepth,
            final boolean allowPrefixMatch) {
        // The empty set excludes no directory names.
        return findDownExcludingPaths(
                startDir,
                relativeTargetPath,
                new HashSet<String>(),
                maxDepth,
                allowPrefixMatch);
    }

    /**
     * Given a file and a relative path, this method searches under the given directory (at most maxDepth levels
     * deep) for the relative path and returns the first match found, or null if there is none.  Directories whose
     * names are in the given set are skipped.
     */
    public static String findDownExcludingPaths(
            final File startDir,
            final String relativeTargetPath,
            final Set<String> paths,
            final int maxDepth,
            final boolean allowPrefixMatch) {

        String thisDirectory = startDir.getName();
        // An excluded start directory cannot match by its own name but is still searched. With
        // allowPrefixMatch, target "Foo" matches a directory named "Foo-1.0".
        if (!paths.contains(thisDirectory)
                && (thisDirectory.equals(relativeTargetPath)
                        || (allowPrefixMatch && thisDirectory.startsWith(relativeTargetPath)))) {
            return startDir.getAbsolutePath();
        }
        // The target may contain separators; this probe ignores both the excluded set and prefix
        // matching.
        final File returnFile = new File(startDir + File.separator + relativeTargetPath);
        if (returnFile.exists()) {
            return returnFile.getAbsolutePath();
        }

        if (startDir.isDirectory()) {
            File[] files = startDir.listFiles();
            if (files == null) {
                return null;
            }

            // Children come in listFiles order, which is unspecified, so with several matches the
            // one returned can vary. Each child is searched fully before the next is probed
            // (depth-first).
            for (int index = 0; index < files.length; index++) {

                // ignore files in this case - only check directories
                if (!files[index].isDirectory()) {
                    continue;
                }
                if (paths.contains(files[index].getName())) {
                    continue;
                }

                // check for existence of the relative path
                File childFile = new File(files[index] + File.separator + relativeTargetPath);
                if (childFile.exists()) {
                    return childFile.getAbsolutePath();
                }

                // if depth > 0 then recursively search under this directory
                if (maxDepth > 0) {
                    String recursePath = findDownExcludingPaths(
                            files[index],
                            relativeTargetPath,
                            paths,
                            maxDepth - 1,
                            allowPrefixMatch);
                    if (recursePath != null) {
                        return recursePath;
                    }
                }
            }
        }
        return null;
    }

    /** Recursively searches up starting at startDir for name */
    public static String findUp(
            final String targetFile,
            final File startDir)
            throws IOException, FileNotFoundException {

        if (startDir != null && startDir.exists()) {

            // Canonicalising resolves ".." and symbolic links, so the walk climbs the real parent
            // chain and the returned path is canonical.
            File canonicalDir = startDir.getCanonicalFile();
            if (canonicalDir.isDirectory() && (new File(canonicalDir, targetFile)).exists()) {
                    return canonicalDir.getPath();
            }
            File parentFile = canonicalDir.getParentFile();
            if (parentFile != null) {
                return findUp(targetFile, parentFile);
            }
        }
        // Reached when startDir is null or missing, or the walk passes the filesystem root without
        // a match.
        throw new FileNotFoundException(targetFile + " not found");
    }

    /**
     * Moves a file to a new location unless the target destination already exists.
     *
     * @param srcDir the directory of the file to be renamed
     * @param destDir the destination directory of the file-move
     */
    public static void moveDirectoryUnlessExists(final File srcDir, final File destDir)
    throws TrailsException {

        // An existing destination counts as success without moving anything, leaving the source in
        // place.
        if (!renameDirectory(srcDir, destDir, false)) {
            throw new TrailsException("Error: unable to move file: " + srcDir + " to " + destDir);
        }
    }

    /** Moves a directory to a new location, overwriting files in the destination if necessary. */
    public static void overwriteDirectory(final File srcDir, final File destDir)
    throws TrailsException {

        // The fallback deletes the destination, then moves through commons-io, which copies and
        // deletes when a plain rename is not possible.
        if (!renameDirectory(srcDir, destDir, true)) {
            // rename failed, fall back to delete and move
            try {
                // forcefully delete directory, only if exists
                FileUtils.deleteDirectory(destDir);
                FileUtils.moveDirectory(srcDir, destDir);
            } catch (IOException e) {
                throw new TrailsException("Error: unable to move or overwrite directory: "
                        + srcDir + " to " + destDir, e);
            }
        }
    }

    /** Replaces all files located at destDir recursively with the files located at the srcDir */
    public static void overwriteOrCopyFile(final File srcFile, final File destFile)
    throws TrailsException {

        // If rename fails the source is copied and then deleted; a failed delete throws even
        // though the copy succeeded.
        if (!renameDirectory(srcFile, destFile, true)) {
            // rename failed, fall back to copy
            try {
                if (srcFile.isDirectory()) {
                    FileUtils.copyDirectory(srcFile, destFile);
                } else {
                    FileUtils.copyFile(srcFile, destFile);
                }
            } catch (IOException e) {
                throw new TrailsException("Error: unable to move or copy file: "
                        + srcFile + " to " + destFile, e);
            }
            // recursively delete the source
            if (!deleteRecursive(srcFile)) {
                throw new TrailsException("Error: unable to delete directory: " + srcFile);
            }
        }
    }

    private static boolean renameDirectory(
            final File srcDir, final File destDir, final boolean allowOverwrite)
    throws TrailsException {

        // With allowOverwrite the destination is removed first, because File.renameTo does not
        // reliably replace an existing target.
        if (destDir.exists()) {
            if (allowOverwrite) {
                if (!deleteRecursive(destDir)) {
                    throw new TrailsException("Error: unable to delete directory: " + destDir);
                }
            } else {
                return true;
            }
        }

        // make the target's parent directory if missing
        File parentFile = destDir.getAbsoluteFile().getParentFile();
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            throw new TrailsException("Error: unable to make parent directory: " + parentFile);
        }
        // renameTo can fail, for example across filesystems; callers handle false with their own
        // fallbacks.
        return srcDir.renameTo(destDir);
    }
}
