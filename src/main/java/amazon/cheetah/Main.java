package amazon.cheetah;

import amazon.cheetah.core.EventBasedMapBuilder;
import amazon.cheetah.core.EventBasedPropertyListParser;

import java.io.FileReader;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

/**
 * Main program parses the arguments and streams the input to
 * EventBasedPropertyListParser. It stores the key/value pairs as properties in a java.util.Map
 * object and outputs the final result.
 */
class Main {

    public static void main(String[] args) throws Exception {
        String fileName = null;
        boolean strict = false;
        // Immediately spot check the command line arguments.
        if (args.length == 2 && args[0].equals("-strict")) {
            strict = true;
            fileName = args[1];
        } else if (args.length == 1) {
            fileName = args[0];
        }

        if (null == fileName) {
            System.err.println("java amazon.cheetah.Main [-strict] FILE_NAME");
            System.exit(1);
        }

        EventBasedMapBuilder builder = new EventBasedMapBuilder();
        // The parser closes this reader when parsing ends, even on failure.
        EventBasedPropertyListParser parser = new EventBasedPropertyListParser(
                new FileReader(fileName), fileName, builder);
        parser.setIsStrict(strict);
        parser.parseInput();

        // Dump resulting Map of properties out to System.out
        print(System.out, builder.getMap(), "");
        System.out.println("");
    }

    /**
     * Prints the given map to the output stream
     *
     * @param out    output stream
     * @param map    map to print
     * @param prefix initial text to print before each line
     */
    @SuppressWarnings("unchecked")
    private static void print(PrintStream out, Map<String, Object> map, String prefix) {
        // Empty maps print inline as "{}" so they stay on their key's line.
        if (map.entrySet().isEmpty()) {
            out.print("{}");
            return;
        }
        out.println("{");
        // Children indent two spaces deeper than this level, and the closing brace uses the
        // caller's prefix. With prefix "", entries sit at two spaces and a nested map's entries at
        // four.
        String doublePrefix = "  " + prefix;

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            out.print(doublePrefix);
            out.print(entry.getKey());
            out.print(" = ");

            Object val = entry.getValue();

            if (val instanceof String) {
                out.print((String) val);
            } else if (val instanceof Map) {
                print(out, (Map) val, doublePrefix);
            } else if (val instanceof List) {
                print(out, (List) val, doublePrefix);
            } else {
                // The builder only produces String, Map and List values; a null value throws
                // NullPointerException here.
                throw new RuntimeException("Unknown type: " + val.getClass());
            }

            // Every entry ends with ";" and every list item with ",", including the last.
            out.println(";");
        }
        out.print(prefix);
        out.print('}');
    }

    /**
     * Prints the given list to the output stream
     *
     * @param out    output stream
     * @param list   list to print
     * @param prefix initial text to print before each line
     */
    @SuppressWarnings("unchecked")
    private static void print(PrintStream out, List<Object> list, String prefix) {
        if (list.isEmpty()) {
            out.print("()");
            return;
        }
        out.println("(");
        String doublePrefix = "  " + prefix;
        for (Object val : list) {
            out.print(doublePrefix);
            if (val instanceof String) {
                out.print((String) val);
            } else if (val instanceof Map) {
                print(out, (Map) val, doublePrefix);
            } else if (val instanceof List) {
                print(out, (List) val, doublePrefix);
            } else {
                throw new RuntimeException("Unknown type: " + val.getClass());
            }

            out.println(",");
        }
        out.print(prefix);
        out.print(')');
    }


}
