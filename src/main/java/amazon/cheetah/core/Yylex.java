package amazon.cheetah.core;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * Splits property-list input into Yytokens. White space separates tokens and '#' starts a comment
 * that runs to the end of the line. A word is a run of characters other than white space and
 * ;,(){}=#" -- so Foo-1.0 and http://host:8080/ are single words -- or a double-quoted string
 * with \" and \\ escapes. A '+' directly before '=' is PLUS_EQ; any other '+' belongs to a word.
 */
final class Yylex {

    private final PushbackReader in;

    Yylex(Reader reader) {
        // Two characters of push-back: a '+' and the '=' read to look past it.
        in = new PushbackReader(reader, 2);
    }

    /**
     * Returns the next token, or null at the end of input.
     */
    Yytoken yylex() throws IOException {
        int c;
        while ((c = in.read()) != -1) {
            if (Character.isWhitespace(c)) {
                continue;
            }
            switch (c) {
            case '#':
                while ((c = in.read()) != -1 && c != '\n') {
                }
                continue;
            case ';': return Yytoken.SEMI;
            case ',': return Yytoken.COMMA;
            case '(': return Yytoken.LPAREN;
            case ')': return Yytoken.RPAREN;
            case '{': return Yytoken.LCURLY;
            case '}': return Yytoken.RCURLY;
            case '=': return Yytoken.EQUALS;
            case '"': return new Yytoken(Yytoken.WORD_VAL, readString());
            default:
                if (isPlusEquals(c)) {
                    return Yytoken.PLUS_EQ;
                }
                return new Yytoken(Yytoken.WORD_VAL, readWord(c));
            }
        }
        return null;
    }

    private boolean isPlusEquals(int c) throws IOException {
        if (c != '+') {
            return false;
        }
        int next = in.read();
        if (next != -1) {
            in.unread(next);
        }
        return next == '=';
    }

    private String readWord(int first) throws IOException {
        StringBuilder word = new StringBuilder().append((char) first);
        int c;
        while ((c = in.read()) != -1) {
            if (Character.isWhitespace(c) || ";,(){}=#\"".indexOf(c) != -1 || isPlusEquals(c)) {
                in.unread(c);
                break;
            }
            word.append((char) c);
        }
        return word.toString();
    }

    private String readString() throws IOException {
        StringBuilder text = new StringBuilder();
        int c;
        while ((c = in.read()) != '"') {
            if (c == '\\') {
                // Only \" and \\ are escapes; any other backslash is kept as it is.
                c = in.read();
                if (c != '"' && c != '\\') {
                    text.append('\\');
                }
            }
            if (c == -1) {
                throw new IOException("Unterminated quoted string: \"" + text);
            }
            text.append((char) c);
        }
        return text.toString();
    }
}
