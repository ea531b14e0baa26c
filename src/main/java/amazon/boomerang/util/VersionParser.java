package amazon.boomerang.util;

import amazon.boomerang.core.ProductVersion;
import amazon.boomerang.impl.ProductVersionImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * A tool for parsing Boomerang's supported version formats.
 */
public class VersionParser {

    private static final String URI_PATH_SEPARATOR = "/";
    private static final String BOOMERANG_V1_PREFIX = "boomerangV1:";

    private VersionParser() {
        // Prevent instantiation
    }

    /**
     * Converts a boomerangV1: version URI string to its
     * corresponding version object.
     *
     * @param versionURI A string formatted according to
     * BoomerangV1 specifications.
     *
     * @return The version object corresponding to the given URI.
     *
     * @throws URISyntaxException Thrown if the version URI is not
     * of a supported format or is malformed.
     */
    public static ProductVersion parseProductVersionURI(String versionURI) throws URISyntaxException {
        // Surrounding whitespace is ignored; a null argument throws NullPointerException, not
        // URISyntaxException.
        versionURI = versionURI.trim();
        if(!versionURI.startsWith(BOOMERANG_V1_PREFIX)) {
            throw new URISyntaxException(versionURI, "Error! Version URI doesn't start with 'boomerangV1:'");
        }

        String productVersion = versionURI.substring(BOOMERANG_V1_PREFIX.length());
        // split drops trailing empty strings but keeps inner ones: "boomerangV1:a/b//d/e/f" gives
        // six fields with an empty third, while "boomerangV1:a/b/c/d/e/" gives five and is
        // rejected.
        String[] components = productVersion.split(URI_PATH_SEPARATOR);
        if(components.length != 6) {
            throw new URISyntaxException(versionURI, "Error! BoomerangV1 Version URI must contain exactly six fields separated by slashes");
        }

        return ProductVersionImpl.createInstance(
                components[0], components[1], components[2], components[3], components[4], components[5]);
    }

    /**
     * Extracts all version information from a multi-lined text block, discarding
     * text that doesn't match the version URI pattern.
     *
     * @param releaseNotes The text from which to parse version information.
     *
     * @return A list of all boomerang version objects from the given release notes.
     *
     * @throws URISyntaxException Thrown if any of the version URIs have an unsupported
     * format or syntax error.
     */
    public static List<ProductVersion> parseReleaseNotes(String releaseNotes) throws URISyntaxException {
        BufferedReader reader = new BufferedReader(new StringReader(releaseNotes));
        List<ProductVersion> parsedVersions = new ArrayList<ProductVersion>();

        try {
            String line = reader.readLine();
            while(line != null) {
                line = line.trim();
                // Lines are matched after trimming and other lines are skipped, but one malformed
                // boomerangV1: line aborts the whole parse and no partial list is returned.
                if(line.startsWith(BOOMERANG_V1_PREFIX)) {
                    parsedVersions.add(parseProductVersionURI(line));
                }
                line = reader.readLine();
            }
        }catch(IOException ioe) {
            // The IOException is reported as URISyntaxException with the full text as input, so
            // callers handle a single checked exception.
            throw new URISyntaxException(releaseNotes, "Error while parsing release notes!");
        }finally {
            try {
                reader.close();
            }catch(IOException ioe) { /* Ignored */ }
        }

        return parsedVersions;
    }
}
