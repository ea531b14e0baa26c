/*
 * Checks the text helpers: wrapping that prefixes each output line, joining with a separator, and
 * isEmpty on empty, null and blank strings.
 */
package com.amazon.brazil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void wrapTextBreaksAtSpacesAndPrefixesEveryLine() {
        // The newline in the input stays a line break, and each resulting line, including the one
        // after that break, carries the "> " prefix.
        assertEquals("> one two\n> three\n> four",
                StringUtils.wrapText("one two three\nfour", 10, "> "));
        // A word longer than the limit gets a line of its own.
        assertEquals("# a\n# abcdefghijkl\n# b", StringUtils.wrapText("a abcdefghijkl b", 6, "# "));
    }

    @Test
    public void joinPutsTheSeparatorBetweenElements() {
        assertEquals("a, b, c", StringUtils.join(", ", Arrays.asList("a", "b", "c")));
        assertEquals("", StringUtils.join(", ", Collections.emptyList()));
        assertTrue(StringUtils.isEmpty("") && StringUtils.isEmpty(null));
        // A single space counts as not empty, so isEmpty does no trimming.
        assertFalse(StringUtils.isEmpty(" "));
    }
}
