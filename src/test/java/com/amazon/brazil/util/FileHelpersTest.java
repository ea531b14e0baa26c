/*
 * Exercises file helpers on a temporary folder: Farm, which merges directory trees into a tree of
 * symbolic links, and the IOUtils helpers for modes, links, copies, upward search and deletion.
 */
package com.amazon.brazil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.brazil.util.io.Farm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Fixtures;

public class FileHelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both trees contain sub/, so the farm must make sub a real directory holding links from both
     * trees. sub/y is removed before create and must not appear.
     */
    @Test
    public void farmMergesDirectoriesIntoLinks() throws Exception {
        File a = tmp.newFolder("a");
        File b = tmp.newFolder("b");
        Fixtures.write(new File(a, "x"), "x");
        Fixtures.write(new File(a, "sub/y"), "y");
        Fixtures.write(new File(b, "z"), "z");
        Fixtures.write(new File(b, "sub/w"), "w");
        Farm farm = new Farm();
        farm.addContents(a);
        farm.addContents(b);
        farm.removeContents("sub/y");
        File out = new File(tmp.getRoot(), "farm");
        farm.create(out);

        assertEquals(new File(a, "x").getPath(), Files.readSymbolicLink(new File(out, "x").toPath()).toString());
        assertEquals(new File(b, "sub/w").getPath(), Files.readSymbolicLink(new File(out, "sub/w").toPath()).toString());
        // z is reached through its link, while sub itself must be a directory rather than a link,
        // because it merges two sources.
        assertTrue(new File(out, "z").isFile() && !Files.isSymbolicLink(new File(out, "sub").toPath()));
        assertFalse(new File(out, "sub/y").exists());
        try {
            // Removing a path that was never added throws a FarmException whose message names the
            // path.
            farm.removeContents("never/added");
            fail("a path that was never added was removed");
        } catch (Farm.FarmException e) {
            assertTrue(e.getMessage().contains("never"));
        }
    }

    @Test
    public void fileHelpersChangeModesLinkCopyFindAndDelete() throws Exception {
        File file = Fixtures.write(new File(tmp.getRoot(), "tree/deep/file"), "data");
        // "750" is read as octal: 7 gives the owner rwx, 5 gives the group r-x and 0 gives others
        // nothing, hence rwxr-x---.
        IOUtils.chmod("750", file);
        assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
        File link = new File(tmp.getRoot(), "link");
        // The relative target resolves from the link's own directory, the temporary root, where
        // tree/deep/file exists.
        assertTrue(IOUtils.symlink("tree/deep/file", link));
        assertEquals("data", IOUtils.slurp(link));

        File copy = new File(tmp.getRoot(), "copy");
        IOUtils.recursiveCopy(new File(tmp.getRoot(), "tree"), copy);
        assertEquals("data", IOUtils.slurp(new File(copy, "deep/file")));
        // Searching upward from copy/deep for "tree/deep" is expected to return the temporary
        // root, the nearest ancestor that holds that path.
        assertEquals(tmp.getRoot().getPath(), IOUtils.findup(new File(copy, "deep"), "tree/deep").getPath());

        IOUtils.deleteFile(copy);
        assertFalse(copy.exists());
        try {
            // A second delete of the now-missing file must fail with "Unable to delete" and must
            // not pass silently.
            IOUtils.deleteFile(copy);
            fail("a missing file was deleted");
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Unable to delete"));
        }
    }
}
