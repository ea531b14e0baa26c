/*
 * Runs Main in strict mode on a Config file and checks the nested-map layout it prints. It then
 * parses the same text with MapParser and checks the values directly.
 */
package amazon.cheetah;

import static org.junit.Assert.assertEquals;

import amazon.cheetah.core.MapParser;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Fixtures;
import testsupport.Output;

public class MainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Exercises a full-line comment, a trailing comment, a quoted value holding ';' and escaped
     * quotes, a += key, and maps nested two levels deep.
     */
    private static final String CONFIG = "# a package\npackage.Foo = {\n"
            + "  interfaces = (1.0);  # trailing comment\n"
            + "  description = \"two words; and \\\"quotes\\\"\";\n"
            + "  libs += (a);\n"
            + "  targets = { foo = { type = javalibrary; }; };\n};\n";

    @Test
    public void printsAPropertyListFileAsANestedMap() throws Exception {
        File file = Fixtures.write(tmp.newFile("Config"), CONFIG);
        String printed = Output.of(() -> Main.main(new String[] {"-strict", file.getPath()}));
        for (String line : new String[] {"{", "  package.Foo = {", "    interfaces = (", "      1.0,", "    );",
                "    description = two words; and \"quotes\";", "    libs+ = (", "      a,",
                "    targets = {", "      foo = {", "        type = javalibrary;", "      };"}) {
            // Each expected line only has to appear somewhere in the output; their order is not
            // checked.
            assertEquals(line, true, Arrays.asList(printed.split("\n")).contains(line));
        }

        Map<?, ?> map = new MapParser(new StringReader(CONFIG), "Config").parse();
        Map<?, ?> foo = (Map<?, ?>) map.get("package.Foo");
        assertEquals(Arrays.asList("1.0"), foo.get("interfaces"));
        // A key written with += is stored under its name plus '+', and it is printed as "libs+ =".
        assertEquals(Arrays.asList("a"), foo.get("libs+"));
        assertEquals("javalibrary", ((Map<?, ?>) ((Map<?, ?>) foo.get("targets")).get("foo")).get("type"));
    }
}
