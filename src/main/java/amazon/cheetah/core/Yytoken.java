package amazon.cheetah.core;

/**
 * Token from Yylex.yylex(): a type code from the *_VAL constants plus text for words. The parser
 * switches on m_index, so codes must stay distinct.
 */
final class Yytoken {

    // token types
    public static final int WORD_VAL = 40;
    public static final int EQUALS_VAL = 7;
    public static final int PLUS_EQ_VAL = 6;
    public static final int RCURLY_VAL = 5;
    public static final int LCURLY_VAL = 4;
    public static final int RPAREN_VAL = 3;
    public static final int LPAREN_VAL = 2;
    public static final int SEMI_VAL   = 1;
    public static final int COMMA_VAL  = 0;

    // if you modify this, please keep up the convention that they
    // should be sorted by increasing value of the types defined above.
    // This conventions makes it easier to read the parser code.
    public static final Yytoken COMMA = new Yytoken(COMMA_VAL);
    public static final Yytoken SEMI = new Yytoken(SEMI_VAL);
    public static final Yytoken LPAREN = new Yytoken(LPAREN_VAL);
    public static final Yytoken RPAREN = new Yytoken(RPAREN_VAL);
    public static final Yytoken LCURLY = new Yytoken(LCURLY_VAL);
    public static final Yytoken RCURLY = new Yytoken(RCURLY_VAL);
    public static final Yytoken PLUS_EQ = new Yytoken(PLUS_EQ_VAL);
    public static final Yytoken EQUALS = new Yytoken(EQUALS_VAL);
    public static final Yytoken WORD  = new Yytoken( WORD_VAL );

    // token data
    public int m_index;
    /**
     * Set only by the two-argument constructor; the shared constant tokens leave it null.
     */
    public String m_text;

    Yytoken( int i ) {
        m_index = i;
    }

    Yytoken( int i, String s ) {
        m_index = i;
        m_text = s;
    }

    @Override
    public String toString() {
        // Only WORD tokens carry text: a word foo prints Token #40 "foo", while a semicolon prints
        // Token #1.
        if ( m_index != WORD_VAL ) {
            return "Token #" + m_index;

        } else {
            return "Token #" + m_index + " \"" + m_text + "\"";
        }
    }
}
