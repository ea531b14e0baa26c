package amazon.ht2.mini.util;

import java.io.File;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

/**
 * Helper methods for working with Ant.
 * <p>
 * This class is not instantiable.
 */
public final class AntUtils {

    /** Private constructor to enforce non-instantiability of the class */
    private AntUtils() {
    }

    /**
     * Creates a classpath string from pathFragments. Under the covers, this delegates to Ant's Path, adding only
     * existing elements.
     *
     * @param project an Ant Project
     * @param pathFragments path fragments to be used as the path elements in the path string
     * @return a classpath string created from pathFragments
     */
    public static String createPath(final Project project, final Collection<String> pathFragments) {

        // Fragments naming nonexistent files are dropped by addExisting, so the result can be
        // empty for a non-empty collection. Each fragment is parsed as a path and may hold several
        // elements.
        final Path path = new Path(project);

        for (String pathFragment : pathFragments) {
            path.addExisting(new Path(project, pathFragment));
        }
        return path.toString();
    }

    /** Wraps an Ant task in a commons-logging Log */
    public static Log getTaskLog(final Task task) {
        // Each call creates a new wrapper around the task; nothing is cached.
        return new AntTaskLog(task);
    }

    /**
     * Returns the basedir and asserts that it points to an existing directory
     */
    public static String getValidBasePath(final Project project) {
        final File baseDir = project.getBaseDir();
        if (baseDir == null) {
            // Only existence is checked below; a base dir that is a regular file passes.
            throw new BuildException("Error: base directory ${basedir} property not set");
        }
        if (!baseDir.exists()) {
            throw new BuildException("Error: the specified base directory [" + baseDir + "] does not exist");
        }
        return baseDir.getAbsolutePath();
    }

    /** Asserts that the property (a file or directory) exists */
    public static void validateExists(final String propertyName, final File fileValue) {
        if (fileValue == null || !fileValue.exists()) {
            throw new BuildException("Property '" + propertyName + "' must be a file (directory) that exists");
        }
    }

    /** Asserts that the property has a non-empty value */
    public static void validateNotEmpty(final String propertyName, final String property) {
        // Only null and zero length fail; a whitespace-only value passes.
        if (property == null || property.length() == 0) {
            throw new BuildException("Property '" + propertyName + "' must be non-empty");
        }
    }

    /** Asserts that the property is non-null */
    public static void validateNotNull(final String propertyName, final Object property) {
        if (property == null) {
            throw new BuildException("Property '" + propertyName + "' must be non-null");
        }
    }

    public static void validatePropertyNotSet(final String propertyName, final Project project)
            throws BuildException {
        if (propertyName == null) {
            throw new BuildException("Property name must not be null");
        }
        // Any existing value, including an empty string, counts as already set.
        if (project.getProperty(propertyName) != null) {
            throw new BuildException("Property '" + propertyName + "' already set; overrides not allowed");
        }
    }
}
