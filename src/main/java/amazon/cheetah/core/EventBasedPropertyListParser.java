/*
 * Drives a state machine over the tokens from Yylex for a syntax of `key = value;` entries,
 * `{...}` maps and `(a, b)` lists, and reports each step to a ContextEventHandler. Three pieces of
 * state move together: _stack records which constructs are open, _state records which token may
 * come next, and _context holds the keys of entries still being filled. The begin/end helpers
 * check each token against _stack and _state before pushing or popping, and pop() picks the next
 * state from whatever is left on top. parseInput closes the reader whether it returns or throws.
 */
package amazon.cheetah.core;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Parses the input and fires events to the handler given to the parser.
 */
public final class EventBasedPropertyListParser {
    private final String _source;
    private final ContextEventHandler _handler;
    private final Reader _reader;

    enum ParserState { WANTS_KEY, WANTS_VALUE, WANTS_ITEM, WANTS_SEMICOLON, WANTS_EQUALS, WANTS_COMMA }
    enum ParsableObjectType { MAP, LIST, STRING }

    /**
     * The bottom LIST pushed by parseInput stands for the whole document, and pop() treats it like
     * a map, so top-level entries end with ';' rather than ','.
     */
    private final Stack<ParsableObjectType> _stack = new Stack<ParsableObjectType>();
    private ParserState _state = ParserState.WANTS_KEY;
    /**
     * Keys of entries whose values are not finished, outermost first; the handler uses the last
     * one as the key, e.g. [a, b] while reading c in `a = { b = c; };`.
     */
    private final LinkedList<String> _context = new LinkedList<String>();

    // Is strict indicates if the parser is strict so that it requires a final
    // semicolon before the end of a map and doesn't expect another key after
    // a map-ending curly brace.
    private boolean _isStrict = true;

    /**
     * Constructor with Reader.
     *
     * @param reader The Readerobject all input is read from.
     * @param source the source of the input for error reporting. Usually the path of a file.
     * @param handler the handler to report parsed events to
     */
    public EventBasedPropertyListParser( Reader reader, String source, ContextEventHandler handler ) {
        _reader = reader;
        _source = source;
        _handler = handler;
    }

    public void parseInput() throws PropertyListParseException {
        // The document is the outermost construct, so this one LIST stays on the stack for the
        // whole parse, and the final check expects exactly it.
        _stack.push(ParsableObjectType.LIST);

        Yylex lexer = new Yylex(_reader);

        try {
            Yytoken token = null;
            // isFinished is checked after each token is read, so a handler that finishes leaves
            // that token unprocessed and also skips the end-of-input check below.
            while ( (token = lexer.yylex()) != null && !_handler.isFinished() ){

                switch (token.m_index) {
                case Yytoken.WORD_VAL:
                    handleToken(token.m_text);
                    break;

                case Yytoken.SEMI_VAL:
                    if ( _state != ParserState.WANTS_SEMICOLON ) {
                        throw new PropertyListParseException("';' encountered when not expected", _source);
                    }
                    _state = ParserState.WANTS_KEY;
                    _handler.endProperty(_context);
                    break;

                case Yytoken.COMMA_VAL:
                    if ( _state != ParserState.WANTS_COMMA ) {
                        throw new PropertyListParseException("',' encountered when not expected", _source);
                    }
                    // WANTS_ITEM is also accepted by endList, so a trailing comma such as `(x,
                    // y,)` is allowed.
                    _state = ParserState.WANTS_ITEM;
                    break;

                case Yytoken.LPAREN_VAL:
                    beginList();
                    _handler.startValueList(_context);
                    break;

                case Yytoken.RPAREN_VAL:
                    // The list is validated before the handler is told, and the handler is told
                    // before the key is removed, because the builder stores the list under the
                    // context's last element.
                    endList();
                    _handler.endValueList(_context);
                    // The key is dropped only when the list was an entry's value (pop() set
                    // WANTS_SEMICOLON); a list nested in a list leaves WANTS_COMMA and owns no key
                    // in _context.
                    if (ParserState.WANTS_SEMICOLON == _state) {
                        _context.removeLast();
                    }
                    break;

                case Yytoken.LCURLY_VAL:
                    beginMap();
                    _handler.startValueMap(_context);
                    break;

                case Yytoken.RCURLY_VAL:
                    // As for lists, the map is validated before the handler is told.
                    endMap();
                    _handler.endValueMap(_context);
                    if (ParserState.WANTS_SEMICOLON == _state) {
                        _context.removeLast();
                    }
                    break;

                case Yytoken.PLUS_EQ_VAL:
                    if ( _state != ParserState.WANTS_EQUALS ) {
                        throw new PropertyListParseException("'+' encountered when not expected", _source);
                    }

                    // The handler now sees e.g. `a+` as the key, although startProperty got plain
                    // `a`; the state stays WANTS_EQUALS, so an '=' token must still follow.
                    String key = _context.removeLast();
                    key += "+";
                    _context.add(key);
                    break;
                case Yytoken.EQUALS_VAL:

                    if ( _state != ParserState.WANTS_EQUALS ) {
                        throw new PropertyListParseException("'=' encountered when not expected", _source);
                    }
                    _state = ParserState.WANTS_VALUE;
                    break;

                default:
                    throw new PropertyListParseException("Unexpected token in parsing: " + token.toString(), _source);
                }
            }
        } catch (IOException ioe) {
            throw new PropertyListParseException("IOException while parsing config ", _source, ioe);
        } finally {
            try {
                _reader.close();
            } catch (Exception e) { // Exception is superclass of both IOException and checked YYLex exceptions...
                // Ignore exceptions from closing
            }
        }

        // Input must end back at the top level waiting for a key, so an unclosed map or list, or a
        // last entry with no ';' (even in non-strict mode), fails here; the message lists the keys
        // left in _context.
        if (!_handler.isFinished() && (_state != ParserState.WANTS_KEY || _stack.size() != 1)) {
            throw new PropertyListParseException("Improperly formed config file.  Check to make sure you close any and all maps and/or lists that you have opened.  The remaining open elements were: "+_context, _source);
        }
    }

    public void setIsStrict( boolean isStrict ) {
        _isStrict = isStrict;
    }

    public boolean getIsStrict() {
        return _isStrict;
    }

    /**
     * Used for every list item, whether a word or a nested map or list; it sets WANTS_COMMA so a
     * word item must be followed by ',' or ')', and beginList or beginMap override the state right
     * after.
     */
    private void assignItem() throws PropertyListParseException {
        Object head = _stack.peek();

        // An item right after another item, without a ',' between them, is rejected.
        if (head == ParsableObjectType.LIST && _state != ParserState.WANTS_COMMA) {
            _state = ParserState.WANTS_COMMA;
        } else {
            throw new PropertyListParseException("Unexpected object type on top of stack: "+head, _source);
        }
    }

    /**
     * Removes the key's STRING marker; the value belongs to an entry, so the state becomes
     * WANTS_SEMICOLON whatever pop() chose from the new top.
     */
    private void assignValue() throws PropertyListParseException {
        Object head = _stack.peek();

        // A value needs the '=' after its key.
        if (head == ParsableObjectType.STRING && _state == ParserState.WANTS_VALUE) {
            pop();
            _state = ParserState.WANTS_SEMICOLON;
        } else {
            throw new PropertyListParseException("Unexpected object type on top of stack: "+head, _source);
        }
    }

    /**
     * A list opens either as a key's value (STRING on top) or as an item of an enclosing list;
     * directly inside a map only a key may come next, so '(' there fails.
     */
    private void beginList() throws PropertyListParseException {
        Object head = _stack.peek();

        if (head == ParsableObjectType.STRING) {
            assignValue();
        } else if (head == ParsableObjectType.LIST) {
            assignItem();
        } else {
            throw new PropertyListParseException("Unexpected object type on top of stack: "+head, _source);
        }

        _stack.push(ParsableObjectType.LIST);
        // WANTS_ITEM lets ')' close the list at once, so `()` yields an empty list.
        _state = ParserState.WANTS_ITEM;
    }

    private void beginMap() throws PropertyListParseException {
        Object head = _stack.peek();

        if (head == ParsableObjectType.STRING) {
            assignValue();
        } else if ( head == ParsableObjectType.LIST ) {
            assignItem();
        } else {
            throw new PropertyListParseException("Unexpected object type on top of stack: "+head, _source);
        }

        _stack.push(ParsableObjectType.MAP);
        // The new map waits for a key, which also lets '}' close it at once as an empty map.
        _state = ParserState.WANTS_KEY;
    }

    private void endList() throws PropertyListParseException {
        Object head = _stack.peek();

        if (head == ParsableObjectType.LIST) {
            // ')' fits right after '(' or ',' (WANTS_ITEM) or right after an item (WANTS_COMMA);
            // any other state means it is out of place.
            if (_state == ParserState.WANTS_ITEM || _state == ParserState.WANTS_COMMA) {
                pop();
            } else {
                throw new PropertyListParseException("Extra ')'", _source);
            }
        } else {
            throw new PropertyListParseException("Attempted to close a LIST object, but the current object is of type "+head, _source);
        }
    }

    private void endMap() throws PropertyListParseException {
        // Strict mode needs the map with no entry pending; non-strict also accepts '}' straight
        // after a value, so the final ';' may be omitted.
        if (_stack.peek() == ParsableObjectType.MAP && (_state == ParserState.WANTS_KEY ||
                !_isStrict && _state == ParserState.WANTS_SEMICOLON)) {
            pop();
        } else {
            throw new PropertyListParseException("Extra '}' or missing ';'", _source);
        }
    }

    /**
     * Words are routed by state to a key, a map value or a list item. In non-strict mode a word
     * where ';' was expected starts the next key, so `a = b c = d;` parses as two entries. A word
     * right after a key or a list item, as in `a b`, fails.
     */
    private final void handleToken(Object token) throws PropertyListParseException {
        switch (_state) {
        case WANTS_KEY:  handleMapEntryKeyToken(token); break;
        case WANTS_VALUE: handleMapEntryValueToken(token); break;
        case WANTS_ITEM: handleListItemToken(token); break;
        case WANTS_SEMICOLON:
        	if (_isStrict) {
        		handleUnknownToken(token); break;
        	} else {
            	handleMapEntryKeyToken(token); break;
        	}
        default:
            handleUnknownToken(token);
            break;
        }
    }

    /**
     * The key is recorded in _context before the handler is told, so the handler's context already
     * ends with this key.
     */
    private void handleMapEntryKeyToken(Object token) {
        _stack.push(ParsableObjectType.STRING);
        _state = ParserState.WANTS_EQUALS;
        _context.add((String)token);
        _handler.startProperty((String)token, _context);
    }

    /**
     * The value is stored under the last key before that key is dropped; for map and list values
     * the drop happens instead in the '}' and ')' cases.
     */
    private void handleMapEntryValueToken(Object token) throws PropertyListParseException {
        assignValue();
        _handler.valueString((String)token, _context);
        _context.removeLast();
    }

    /**
     * The enclosing entry's key stays in _context; EventBasedMapBuilder only appends the item to
     * its open list.
     */
    private void handleListItemToken(Object token) throws PropertyListParseException {
        assignItem();
        if (token instanceof String) {
            _handler.valueString((String)token, _context);
        }
    }

    private void handleUnknownToken(Object token) throws PropertyListParseException {
        throw new PropertyListParseException("handleToken -- unknown state '" + _state + "' (token='" + token.toString() + "')", _source);
    }

    /**
     * The next state is taken from the new top: a MAP or the bottom document LIST means an entry
     * got its value and needs ';', and a deeper LIST means an item ended and needs ','. For `a =
     * (x, (y));`, closing the inner list leaves two LISTs, giving WANTS_COMMA; closing the outer
     * list leaves one, giving WANTS_SEMICOLON.
     */
    private final Object pop() throws PropertyListParseException {
        Object object = _stack.pop();
        int stackSize = _stack.size();

        // Only reached when the bottom document LIST itself is popped, and the state is then left
        // unchanged.
        if (stackSize == 0) {
            return object;
        }

        Object head = _stack.peek();

        if (head == ParsableObjectType.MAP || (stackSize == 1 && head == ParsableObjectType.LIST)) {
            _state = ParserState.WANTS_SEMICOLON;
        } else if (head == ParsableObjectType.LIST) {
            _state = ParserState.WANTS_COMMA;
        } else {
            throw new PropertyListParseException("Invalid top of stack after pop(): "+head, _source);
        }

        return object;
    }

}
