/*
 * Checks small helper utilities one at a time: formatting addresses as decimal bytes, recursive
 * delete with symlinks, command lookup, the host's cache-disable marker, and parsing of package
 * identifier lists. All files it creates are in the TemporaryFolder.
 */
package amazon.ht2.mini.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import amazon.ht2.mini.trails.core.TrailsException;
import amazon.ht2.mini.trails.core.TrailsWorkspace;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.RecordingLog;

public class HelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void networkUtilsWriteAddressesAsDecimalBytes() throws Exception {
        // An address given in dotted form comes back unchanged.
        assertEquals("192.0.2.200", NetworkUtils.getIPAddressForHostname("192.0.2.200"));
        // The IPv6 loopback address gives all sixteen of its bytes joined by dots, with 1 as the
        // last byte.
        assertEquals("0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.1", NetworkUtils.getIPAddressForInetAddress(InetAddress.getByName("::1")));
        // Bytes are printed unsigned, so 255 and 128 appear as written and not as negative
        // numbers.
        assertEquals("255.128.0.1", NetworkUtils.getIPAddressForInetAddress(
                InetAddress.getByAddress(new byte[] {(byte) 255, (byte) 128, 0, 1})));
    }

    @Test
    public void fileSystemUtilsDeleteATreeButNotWhatItsLinksPointTo() throws Exception {
        File outside = tmp.newFolder("outside");
        File kept = new File(outside, "kept");
        kept.createNewFile();
        File tree = tmp.newFolder("tree");
        // The link inside the tree points to a folder outside it, and that folder holds a file
        // that must survive.
        Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());
        assertTrue(FileSystemUtils.deleteRecursive(tree));
        // The tree and its link are gone but kept still exists, so the delete did not follow the
        // link.
        assertTrue(!tree.exists() && kept.exists());
    }

    @Test
    public void workspaceUtilsFindCommandsCheckTheCacheAndParsePackageLists() throws Exception {
        // The first candidate does not exist and /bin is a directory, so the first usable entry,
        // /bin/sh, is returned.
        assertEquals("/bin/sh", WorkspaceUtils.findSystemCommand("/no/such/sh", "/bin", "/bin/sh"));
        try {
            WorkspaceUtils.findSystemCommand("/no/a", "/no/b");
            fail("a missing command was found");
        } catch (TrailsException e) {
            // When no candidate is usable, the message lists every candidate, each followed by a
            // colon.
            assertEquals("Could not find a valid system command from /no/a:/no/b:", e.getMessage());
        }

        // Only the root directory is given here; it is the folder where the cache-disable marker
        // is looked for.
        TrailsWorkspace ws = TrailsWorkspace.getInstance(null, null, tmp.getRoot().getPath(), null, null, null, null);
        RecordingLog log = new RecordingLog();
        WorkspaceUtils.validateCacheEnabled(ws, log);
        // Once this marker file exists in the workspace root, the next check logs an ERROR line
        // and then throws.
        new File(tmp.getRoot(), "trails.cache_disabled").createNewFile();
        try {
            WorkspaceUtils.validateCacheEnabled(ws, log);
            fail("a disabled cache was used");
        } catch (TrailsException e) {
            assertTrue(log.text().startsWith("ERROR Shared cache has been disabled on this host"));
        }

        // Whitespace around each entry is trimmed and the entries keep their order.
        assertEquals("[Foo-1.0, Bar-2.1]", WorkspaceUtils.parsePackageIdentifierList(" Foo-1.0 , Bar-2.1").toString());
        try {
            // Each entry needs a dash between the name and the major version, and the first bad
            // entry makes the whole list fail.
            WorkspaceUtils.parsePackageIdentifierList("Foo-1.0,Bar");
            fail("an identifier without a major version was taken");
        } catch (IllegalArgumentException e) {
            assertEquals("Malformed package identifier (missing dash): 'Bar'", e.getMessage());
        }
    }
}
