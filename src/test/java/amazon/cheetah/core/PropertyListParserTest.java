/*
 * Tests the property-list parser through the version-set, package-info and Config readers. It also
 * covers MapParser in strict and lenient modes, its error messages, and list and += syntax. The
 * last test drives the event-based parser through a handler that fans out each event to two
 * recorders.
 */
package amazon.cheetah.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amazon.cheetah.ext.multi.MultiWayContextEventHandler;
import amazon.ht2.mini.mom.BrazilPackageIdentifier;
import amazon.ht2.mini.mom.BrazilVersionSet;
import amazon.ht2.mini.mom.BrazilWorkspaceOverrides;
import amazon.ht2.mini.trails.core.BootstrapPackageConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PropertyListParserTest {

    /**
     * The stream-based readers take bytes, so the text is encoded as ISO-8859-1.
     */
    private static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * "test.conf" is the source name that the error messages quote.
     */
    private static Map<?, ?> parse(String text, boolean strict) throws PropertyListParseException {
        return new MapParser(new StringReader(text), "test.conf", strict).parse();
    }

    /**
     * Returns the parse error's message; input that parses fails the test. Exceptions of other
     * types pass straight through.
     */
    private static String failure(String text, boolean strict) {
        try {
            parse(text, strict);
        } catch (PropertyListParseException e) {
            return e.getMessage();
        }
        throw new AssertionError("parsed: " + text);
    }

    @Test
    public void readsTheWorkspaceFormats() throws Exception {
        // The override URL is a single word despite its ':' and '/', and Foo-1.0 as a key is also
        // one word.
        BrazilVersionSet vs = BrazilVersionSet.parseVersionSet("vs", in("versionSet.live = {\n"
                + "  packageMasterOverride = http://127.0.0.1:8080/;\n  packages = { Foo-1.0 = 1.0.5.0; };\n};\n"));
        assertEquals("live", vs.getName());
        assertEquals("http://127.0.0.1:8080/", vs.getPackageMasterOverride());
        assertEquals("1.0.5.0", vs.getPackageReference(BrazilPackageIdentifier.getInstance("Foo-1.0")).getVersion());

        // A package override whose value is "." is returned as that string.
        BrazilWorkspaceOverrides overrides = BrazilWorkspaceOverrides.parsePackageInfo("packageInfo",
                in("base = { versionSet = beta; isEclipseWorkspace = true; };\npackages = { Bar-1.0 = .; };\n"));
        assertEquals("beta", overrides.getVersionSetName());
        assertEquals(".", overrides.getPackageOverride(BrazilPackageIdentifier.getInstance("Bar-1.0")));
        assertTrue(overrides.isEclipseWorkspace());

        // The dependency map under major version 1.0 gives Bar-1.0 and Baz-2.1, and the
        // javalibrary target foo gives the artifact lib/foo.jar.
        BootstrapPackageConfig config = BootstrapPackageConfig.parseConfig("Config", in("package.Foo = {\n"
                + "  interfaces = (1.0);\n  dependencies = { 1.0 = { Bar = 1.0; Baz = 2.1; }; };\n"
                + "  targets = { foo = { type = javalibrary; }; };\n};\n"));
        assertEquals("Foo-1.0", config.getPackageIdentifier().toString());
        assertEquals("lib/foo.jar", config.getArtifacts().get(0).getArtifactPath());
        assertEquals(2, config.getDependencies().size());
        assertTrue(config.getDependencies().contains(BrazilPackageIdentifier.getInstance("Baz-2.1")));
    }

    @Test
    public void strictModeWantsASemicolonBeforeAMapEnds() throws Exception {
        // Lenient mode accepts a '}' that follows a value with no ';', and strict mode rejects the
        // same text.
        assertEquals("c", ((Map<?, ?>) parse("a = { b = c };", false).get("a")).get("b"));
        assertTrue(failure("a = { b = c };", true).startsWith("Extra '}' or missing ';'"));
        // The inner map closes but the outer one never does, so only [a] is left open when input
        // ends.
        assertTrue(failure("a = { b = { c = d; };", false).contains("The remaining open elements were: [a]"));
    }

    @Test
    public void aTokenWhereNoneIsExpectedFailsNamingTheSource() {
        // A token that is out of place is named in quotes and followed by the source name.
        assertEquals("'=' encountered when not expected (at source: test.conf)", failure("a = = b;", true));
        assertTrue(failure("a b;", true).contains("(at source: test.conf)"));
        // The lexer raises an IOException for the unclosed quote, and the parser reports it with
        // this prefix.
        assertTrue(failure("a = \"open", true).startsWith("IOException while parsing config"));
    }

    @Test
    public void listsTakeATrailingCommaAndPlusEqualsAppendsToTheKey() throws Exception {
        // A trailing comma ends a list cleanly, a quoted "b c" stays one value, and (d) becomes a
        // nested list. In libs+=(x) the '+' directly before '=' splits off from the word.
        Map<?, ?> map = parse("l = (a, \"b c\", (d),);\nlibs+=(x);\nm += y;", true);
        assertEquals(Arrays.asList("a", "b c", Arrays.asList("d")), map.get("l"));
        assertEquals(Arrays.asList("x"), map.get("libs+"));
        assertEquals("y", map.get("m+"));
        // A '+' that is not followed by '=' stays inside the word, so a+b is one value.
        assertEquals("a+b", parse("k = a+b;", true).get("k"));
    }

    @Test
    public void multiWayHandlerPassesEveryEventToEachHandler() throws Exception {
        List<String> events = new ArrayList<String>();
        List<ContextEventHandler> handlers = new ArrayList<ContextEventHandler>();
        for (final String name : new String[] {"1", "2"}) {
            // Each handler records every event prefixed with its own name, so the list shows which
            // handler saw it and in what order.
            handlers.add(new ContextEventHandlerBaseImpl() {
                public void startProperty(String key, LinkedList<String> context) { events.add(name + "key " + key); }
                public void valueString(String value, LinkedList<String> context) { events.add(name + "value " + value); }
                public void startValueMap(LinkedList<String> context) { events.add(name + "{"); }
                public void endValueMap(LinkedList<String> context) { events.add(name + "}"); }
                public void startValueList(LinkedList<String> context) { events.add(name + "("); }
                public void endValueList(LinkedList<String> context) { events.add(name + ")"); }
                public void endProperty(LinkedList<String> context) { events.add(name + ";"); }
            });
        }
        new EventBasedPropertyListParser(new StringReader("a = { b = (c); };"), "test.conf",
                MultiWayContextEventHandler.getInstance(handlers)).parseInput();
        // Every event reaches handler 1 and then handler 2 before the next event starts. Property
        // a ends with ';' only after its map has closed with '}'.
        assertEquals(Arrays.asList("1key a", "2key a", "1{", "2{", "1key b", "2key b", "1(", "2(", "1value c",
                "2value c", "1)", "2)", "1;", "2;", "1}", "2}", "1;", "2;"), events);
    }
}
