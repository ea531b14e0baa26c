package amazon.ht2.mini.util;

import java.io.File;
import java.util.LinkedList;

/**
 * This class is used to build up a file path from components, from which the
 * path's string value can be computed.
 *
 * Example usage:
 *
 * <code>
 * PathBuilder pathBuilder = PathBuilder.getInstance();
 * pathBuilder.append("a").append("b");
 * String myPath = pathBuilder.getOSPath();
 *
 * System.out.println(" Eq: " + myPath.equals("a/b"));
 * </code>
 */
public class PathBuilder {

    /**
     * Components are joined exactly as given, with no normalisation: "a/" then "b" yields "a//b".
     */
    private final LinkedList<String> components = new LinkedList<String>();

    private PathBuilder() {}

    /**
     * Obtains an instance of this path-builder.
     *
     * @return an instance of this path-builder
     */
    public static PathBuilder getInstance() {
        return new PathBuilder();
    }

    /**
     * Appends a path component to this object.
     *
     * @param component the component to append
     *
     * @return this PathBuilder object
     */
    public PathBuilder append(final String component) {
        this.components.add(component);
        return this;
    }

    /**
     * Appends a pathBuilder object to this object.
     *
     * @param newPathBuilder the pathBuilder to append
     *
     * @return this PathBuilder object
     */
    public PathBuilder append(final PathBuilder newPathBuilder) {
        // Copies the other builder's current components; later appends to it do not affect this
        // one.
        this.components.addAll(newPathBuilder.components);
        return this;
    }

    /**
     * Returns a path String instance appropriate for the current OS.
     *
     * @return a path String instance appropriate for the current OS.
     */
    public String getOSPath() {
        return getPath(File.separator);
    }

    /**
     * Returns the path-string for the given path separator.
     *
     * @param separator specifies the separator value to use
     *
     * @return the path-string for the given separator
     *
     * @throws IllegalStateException if this path builder has no components
     */
    public String getPath(final String separator) {
        if (this.components.isEmpty()) {
            // An empty builder has no path, so toString() throws here as well.
            throw new IllegalStateException("Error: PathBuilder has zero components!");
        }

        final StringBuilder builder = new StringBuilder();
        builder.append(this.components.getFirst());
        // Example: ["a", "b", "c"] with "\\" gives "a\\b\\c"; a single component comes back with
        // no separator.
        for (final String component : this.components.subList(1, this.components.size())) {
            builder.append(separator).append(component);
        }
        return builder.toString();
    }

    /**
     * Returns the result of {@link #getOSPath()}.  Useful when attempting to use
     * this PathBuilder in places where its string-value is desired.
     *
     * @return the result of {@link #getOSPath()}
     */
    @Override
    public String toString() {
        return getOSPath();
    }
}
