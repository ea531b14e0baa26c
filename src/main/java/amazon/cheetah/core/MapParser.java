/*
 * Pairs an EventBasedMapBuilder with an EventBasedPropertyListParser, so one parse() call reads
 * the whole input into nested Maps, Lists and Strings; strict mode is on unless the three-argument
 * constructor turns it off.
 */
package amazon.cheetah.core;

import java.io.Reader;
import java.util.Map;

public class MapParser {


    private final EventBasedMapBuilder handler;
    private final EventBasedPropertyListParser parser;

    public MapParser(Reader reader, String source) {
        this(reader, source, true);
    }

    public MapParser(Reader reader, String source, boolean strict) {
        handler = new EventBasedMapBuilder();
        parser = new EventBasedPropertyListParser(reader, source, handler);
        parser.setIsStrict(strict);
    }

    public Map parse() throws PropertyListParseException {
        parser.parseInput();
        return handler.getMap();
    }

}
