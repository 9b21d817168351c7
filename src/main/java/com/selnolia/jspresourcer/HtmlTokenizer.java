package com.selnolia.jspresourcer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HtmlTokenizer extends Tokenizer {

    private static final Logger log = LogManager.getLogger(HtmlTokenizer.class);

    /**
     * Read ahead pattern matching
     *
     * @param input
     * @param ch
     * @return
     * @throws IOException
     */
    protected boolean getIsScriptEnd(Reader input, char ch) throws IOException {
        // if punctuation, then run deep and read ahead
        if (getIsPunctuation(ch) && ch == '<') {
            // bookmark read ahead window to read ahead 7 chars
            input.mark(9);
            // read ahead
            int c1 = input.read();
            int c2 = input.read();
            int c3 = input.read();
            int c4 = input.read();
            int c5 = input.read();
            int c6 = input.read();
            int c7 = input.read();
            // reset read ahead
            input.reset();
            // check for end delimiter
            if (c1 == '/'
                    && (c2 == 's' || c2 == 'S')
                    && (c3 == 'c' || c3 == 'C')
                    && (c4 == 'r' || c4 == 'R')
                    && (c5 == 'i' || c5 == 'I')
                    && (c6 == 'p' || c6 == 'P')
                    && (c7 == 't' || c7 == 'T')
                    ) {
                // we have a match
                return true;
            }
        }
        return false;
    }

    /**
     * The next three characters must be "!--". They are only peeked at, and the reader is reset
     * afterwards.
     */
    protected boolean getIsHtmlCommentStart(Reader input, char ch) throws IOException {
        // if punctuation, then run deep and read ahead
        if (getIsPunctuation(ch) && ch == '<') {
            // bookmark read ahead window to read ahead 3 chars
            input.mark(4);
            // read ahead
            int c = input.read();
            int c2 = input.read();
            int c3 = input.read();
            ch = (char) c;
            char ch2 = (char) c2;
            char ch3 = (char) c3;
            // reset read ahead
            input.reset();
            // check for start delimiter
            if (ch == '!'
                    && ch2 == '-'
                    && ch3 == '-') {
                // we have a match
                return true;
            }
        }
        return false;
    }

    /**
     * Read ahead pattern matching
     *
     * @param input
     * @param ch
     * @return
     * @throws IOException
     */
    protected boolean getIsJspStartComment(Reader input, char ch) throws IOException {
        // if punctuation, then run deep and read ahead
        if (getIsPunctuation(ch) && ch == '<') {
            // bookmark read ahead window to read ahead 3 chars
            input.mark(3);
            // read ahead
            int c1 = input.read();
            int c2 = input.read();
            int c3 = input.read();
            // reset read ahead
            input.reset();
            // check for start delimiter
            if (c1 == '%'
                    && c2 == '-'
                    && c3 == '-') {
                // we have a match
                return true;
            }
        }
        return false;
    }

    /**
     * Read ahead pattern matching
     *
     * @param input
     * @param ch
     * @return
     * @throws IOException
     */
    protected boolean getIsJspEndComment(Reader input, char ch) throws IOException {
        // if punctuation, then run deep and read ahead
        if (getIsPunctuation(ch) && ch == 0x2D) {
            // bookmark read ahead window to read ahead 3 chars
            input.mark(4);
            // read ahead
            int c1 = input.read();
            int c2 = input.read();
            int c3 = input.read();
            // reset read ahead
            input.reset();
            // check for end delimiter
            if (c1 == 0x2D
                    && c2 == 0x25
                    && c3 == 0x3E) {
                // we have a match
                return true;
            }
        }
        return false;
    }

    /**
     * Read ahead pattern matching
     *
     * @param input
     * @param ch
     * @return
     * @throws IOException
     */
    protected boolean getIsCmgtStartTag(Reader input, char ch) throws IOException {
        // if punctuation, then run deep and read ahead
        if (getIsPunctuation(ch) && ch == '<') {
            // bookmark read ahead window to read ahead 5 chars
            input.mark(5);
            // read ahead
            int c1 = input.read();
            int c2 = input.read();
            int c3 = input.read();
            int c4 = input.read();
            int c5 = input.read();
            // reset read ahead
            input.reset();
            // check for start delimiter
            if ((c1 == 0x63 || c1 == 0x43)
                    && (c2 == 0x6D || c2 == 0x4D)
                    && (c3 == 0x67 || c3 == 0x47)
                    && (c4 == 0x74 || c4 == 0x54)
                    && c5 == 0x3A) {
                // we have a match
                return true;
            }
        }
        return false;
    }

    /**
     * Read ahead pattern matching
     *
     * @param input
     * @param ch
     * @return
     * @throws IOException
     */
    protected boolean getIsCmgtEndTag(Reader input, char ch) throws IOException {
        // if punctuation, then run deep and read ahead
        if (getIsPunctuation(ch) && ch == '<') {
            // bookmark read ahead window to read ahead 6 chars
            input.mark(6);
            // read ahead
            int c1 = input.read();
            int c2 = input.read();
            int c3 = input.read();
            int c4 = input.read();
            int c5 = input.read();
            int c6 = input.read();
            // reset read ahead
            input.reset();
            // check for end delimiter
            if (c1 == '/'
                    && (c2 == 0x63 || c2 == 0x43)
                    && (c3 == 0x6D || c3 == 0x4D)
                    && (c4 == 0x67 || c4 == 0x47)
                    && (c5 == 0x74 || c5 == 0x54)
                    && c6 == 0x3A) {
                // we have a match
                return true;
            }
        }
        return false;
    }

    /**
     * Read ahead pattern matching
     *
     * @param input
     * @param ch
     * @return
     * @throws IOException
     */
    protected boolean getIsJspStartTag(Reader input, char ch) throws IOException {
        // if punctuation, then run deep and read ahead
        if (getIsPunctuation(ch) && ch == '<') {
            // bookmark read ahead window to read ahead 1 char
            input.mark(1);
            // read ahead
            int c = input.read();
            ch = (char) c;
            // reset read ahead
            input.reset();
            // check for start delimiter
            if (ch == '%') {
                // we have a match
                return true;
            }
        }
        return false;
    }

    /**
     * Read ahead pattern matching
     *
     * @param input
     * @param ch
     * @return
     * @throws IOException
     */
    protected boolean getIsCicStart(Reader input, char ch) throws IOException {
        // if punctuation, then run deep and read ahead
        if (getIsPunctuation(ch) && ch == '<') {
            // bookmark read ahead window to read ahead 4 chars
            input.mark(4);
            // read ahead
            int c1 = input.read();
            int c2 = input.read();
            int c3 = input.read();
            int c4 = input.read();
            // reset read ahead
            input.reset();
            // check for inline custom tag
            if ((c1 == 0x63 || c1 == 0x43)
                    && (c2 == 0x69 || c2 == 0x49)
                    && (c3 == 0x63 || c3 == 0x43)
                    && c4 == 0x3A) {
                // we have a match
                return true;
            }
            // check for jsp custom tag
            else if ((c1 == 0x6A || c1 == 0x4A)
                    && (c2 == 0x73 || c2 == 0x53)
                    && (c3 == 0x70 || c3 == 0x50)
                    && c4 == 0x3A) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a token holding the cic or jsp custom tag and its body
     *
     * @param input
     * @param ch
     * @return
     * @throws IOException
     */
    protected Token getCicToken(Reader input, char ch) throws IOException {
        StringBuffer ret = new StringBuffer();
        if (getIsCicStart(input, ch)) {
            int c1 = input.read();
            int c2 = input.read();
            int c3 = input.read();
            int c4 = input.read();
            ret.append("<").append((char) c1).append((char) c2).append((char) c3).append((char) c4);
            int c = input.read();
            // Quoted attribute values are read as whole strings, so a '>' inside quotes does not
            // close the tag. If getCharString or getString returns null at end of input, getText()
            // throws here. At end of input the tag keeps what was read.
            while (c != '>' && c != -1) {
                if (c == '\'') {
                    Token n = getCharString(input, (char) c);
                    ret.append(n.getText());
                } else if (c == '"') {
                    Token n = getString(input, (char) c);
                    ret.append(n.getText());
                } else if (c == '>') {
                    break;
                } else {
                    ret.append((char) c);
                }
                c = input.read();
            }
            if (c != -1) {
                ret.append((char) c);
            }
        }
        // When no start tag was consumed, ret is empty and still fails the "/>" test, so this
        // branch also runs for input that is not a cic or jsp tag.
        if (!ret.toString().endsWith("/>")) {
            String endStr = null;
            String text = ret.toString();
            // The closing tag is built from the tag name up to the first whitespace. For example,
            // "<cic:foo a='1'>" gives "</cic:foo>". Without whitespace the whole text after '<' is
            // reused, so "<cic:foo>" gives "</cic:foo>" as well.
            int idx = text.replaceAll("\\s", " ").indexOf(' ');
            boolean done = false;
            if (idx < 0) {
                endStr = "</" + text.substring(1);
            } else {
                endStr = "</" + text.substring(1, idx) + ">";
            }
            int c = input.read();
            while (!done && c >= 0) {
                // Nested cic or jsp tags are consumed whole by recursion, so an inner closing tag
                // with the same name is not taken as the end of this one.
                if (getIsCicStart(input, (char) c)) {
                    Token tok = getCicToken(input, (char) c);
                    ret.append(tok.getText());
                    c = input.read();
                } else {
                    ret.append((char) c);
                    // The end is found by a suffix check on the whole buffer after every
                    // character. This matches the closing tag wherever it falls, but each check
                    // copies the buffer, so cost grows with body length.
                    if (ret.toString().endsWith(endStr)) {
                        done = true;
                        break;
                    } else {
                        c = input.read();
                    }
                }
            }
        }
        return new Token(ret.toString(), Token.TOK_HTML);
    }

    /**
     * Read ahead pattern matching
     *
     * @param input
     * @param ch
     * @return
     * @throws IOException
     */
    protected boolean getIsJspEndTag(Reader input, char ch) throws IOException {
        // if punctuation, then run deep and read ahead
        if (getIsPunctuation(ch) && ch == '%') {
            // bookmark read ahead window to read ahead 1 char
            input.mark(1);
            // read ahead
            int c = input.read();
            ch = (char) c;
            // reset read ahead
            input.reset();
            // check for end delimiter
            if (ch == '>') {
                // we have a match
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the jsp html markup string
     *
     * @param input
     * @param ch
     * @return
     * @throws IOException
     */
    protected String getJspTag(Reader input, char ch) throws IOException {

        StringBuffer ret = new StringBuffer();

        if (getIsJspStartComment(input, ch)) {
            ret.append("<%--");
            // The first read is the '%' and the next three are "--" plus the first body character.
            // The prefix "<%--" is appended as a literal rather than copied from input.
            int c = input.read();
            c = input.read();
            c = input.read();
            c = input.read();
            // The end test is given the previous character, so "--%>" is recognised when ch is the
            // first '-' and the next three characters are "-%>". Those three are then skipped and
            // the fixed text "--%>" is appended instead.
            while (!getIsJspEndComment(input, ch) && c != -1) {
                ret.append((char) c);
                c = input.read();
                ch = (char) c;
            }
            c = input.read();
            c = input.read();
            c = input.read();
            ret.append("--%>");
        } else if (getIsJspStartTag(input, ch)) {
            ret.append("<%");
            // The first read skips the '%' that getIsJspStartTag only peeked at, so c becomes the
            // first character of the scriptlet body.
            int c = input.read();
            c = input.read();
            // Like the comment case, the end test uses the previous character, so "%>" is found
            // when ch is '%'. The following read consumes the '>', and "%>" is appended as literal
            // text.
            while (!getIsJspEndTag(input, ch) && c != -1) {
                ret.append((char) c);
                c = input.read();
                ch = (char) c;
            }
            c = input.read();
            ret.append("%>");
        }

        return ret.toString();
    }

    @Override
    protected Token getCharString(Reader input, char ch) {
        // instantiate
        String charBuffer = new String();
        Token charToken = null;

        try {
            if (ch == '\'') {
                charBuffer = charBuffer + ch;
                int c = input.read();
                // A backslash copies the next character unchecked, so an escaped quote does not
                // close the string. A null return means the input ended inside the string.
                while (c != '\'') {
                    if (getIsJspStartTag(input, (char) c)) {
                        // JSP code inside a quoted value is read as a unit, so a quote inside "<%
                        // ... %>" does not close the string.
                        charBuffer = charBuffer + getJspTag(input, (char) c);
                        c = input.read();
                    } else if (c == -1) {
                        return null;
                    } else if (c == '\\') {
                        charBuffer = charBuffer + (char) c;
                        c = input.read();
                        if (c == -1) {
                            return null;
                        }
                        charBuffer = charBuffer + (char) c;
                        c = input.read();
                        if (c == -1) {
                            return null;
                        }
                    } else {
                        charBuffer = charBuffer + (char) c;
                        c = input.read();
                    }
                }

                charBuffer = charBuffer + (char) c;
                // create a new token
                charToken = new Token(charBuffer, Token.TOK_STRING);
            }
        } catch (IOException ioe) {
            if (log.isDebugEnabled()) {
                log.debug(ioe, ioe);
            }
        }

        return charToken;
    }

    @Override
    protected Token getString(Reader input, char ch) {
        // instantiate
        String charBuffer = new String();
        Token charToken = null;

        try {
            if (ch == '"') {
                charBuffer = charBuffer + ch;
                int c = input.read();
                // This follows the same rules as getCharString but for double quotes, and also
                // returns null if the input ends inside the string.
                while (c != '"') {
                    if (getIsJspStartTag(input, (char) c)) {
                        charBuffer = charBuffer + getJspTag(input, (char) c);
                        c = input.read();
                    } else if (c == -1) {
                        return null;
                    } else if (c == '\\') {
                        charBuffer = charBuffer + (char) c;
                        c = input.read();
                        if (c == -1) {
                            return null;
                        }
                        charBuffer = charBuffer + (char) c;
                        c = input.read();
                        if (c == -1) {
                            return null;
                        }
                    } else {
                        charBuffer = charBuffer + (char) c;
                        c = input.read();
                    }
                }

                charBuffer = charBuffer + (char) c;
                // create a new token
                charToken = new Token(charBuffer, Token.TOK_STRING);
            }
        } catch (IOException ioe) {
            if (log.isDebugEnabled()) {
                log.debug(ioe, ioe);
            }
        }

        return charToken;
    }

    protected Token getEntityToken(Reader input, char ch) {
        // instantiate
        String charBuffer = new String();
        Token charToken = null;

        try {
            if (ch == '&') {
                charBuffer = charBuffer + ch;
                int c = input.read();
                while (c != ';'
                        && c != ' '
                        && c != '<') {
                    if (getIsJspStartTag(input, (char) c)) {
                        charBuffer = charBuffer + getJspTag(input, (char) c);
                        // The mark is renewed before each read so that reset() can step back
                        // exactly one character when '<' ends the entity.
                        input.mark(1);
                        c = input.read();
                    } else if (c == -1) {
                        return null;
                    } else {
                        charBuffer = charBuffer + (char) c;
                        input.mark(1);
                        c = input.read();
                    }
                }

                // The entity ends at ';' or a space, and that terminator is kept. A '<' also ends
                // it, but the reader is reset to the last mark, so the '<' is left for the next
                // token.
                if (c != '<') {
                    charBuffer = charBuffer + (char) c;
                } else {
                    input.reset();
                }
                // create a new token
                charToken = new Token(charBuffer, Token.TOK_ENTITY);
            }
        } catch (IOException ioe) {
            if (log.isDebugEnabled()) {
                log.debug(ioe, ioe);
            }
        }

        return charToken;
    }

    /**
     * mark and reset read ahead to get a symbol
     *
     * @param input
     * @param ch
     */
    @Override
    protected Token getSymbol(Reader input, char ch) {
        String charBuffer = new String();
        Token symToken = null;

        int c = ch;

        try {
            while (!getIsWhitespace((char) c)
                    && !getIsPunctuation((char) c)) {
                charBuffer = charBuffer + (char) c;
                input.mark(1);
                c = input.read();
                // At end of input, c is set to 0 as a marker so that the reset below is skipped.
                // Otherwise the stored mark is the last one taken, one character before the end.
                if (c == -1) {
                    c = 0;
                    break;
                }
            }

            // Normally the character that stopped the symbol is pushed back by this reset, so the
            // next token starts with it.
            if (c != 0) {
                input.reset();
            }

            // create a new token
            symToken = new Token(charBuffer, Token.TOK_SYMBOL);

        } catch (IOException ioe) {
            // suppress a log message
            if (log.isDebugEnabled()) {
                log.debug(ioe, ioe);
            }
        }

        return symToken;
    }

    /**
     * Returns a cmgt tag together with its nested content
     *
     * @param input
     * @param ch
     */
    protected String getEmbeddedCmgtTokens(Reader input, char ch) throws IOException {
        int c = ch;
        String charBuffer = new String();
        if (getIsCmgtStartTag(input, (char) c)) {
            Token t = getHtmlToken(input, (char) c);
            String text = t.getText();
            if (text.endsWith("/>")) {
                charBuffer = charBuffer + text;
            } else {
                charBuffer = charBuffer + text;
                c = input.read();
                // Nested cmgt start tags recurse, so their end tags are consumed by the inner call
                // and do not end this one. At end of input the text read so far is returned.
                while (c != -1 && !getIsCmgtEndTag(input, (char) c)) {
                    if (getIsCmgtStartTag(input, (char) c)) {
                        // The recursion is passed the outer start character, not c. Both are '<'
                        // at this point, because getIsCmgtStartTag only matches when it is given
                        // '<'.
                        charBuffer = charBuffer + getEmbeddedCmgtTokens(input, ch);
                        c = input.read();
                    } else {
                        charBuffer = charBuffer + (char) c;
                        c = input.read();
                    }
                }
                // After an end tag is detected, the rest of it, including its '>', is copied so
                // the returned text contains the complete "</cmgt:...>".
                while (c != -1 && c != '>') {
                    charBuffer = charBuffer + (char) c;
                    c = input.read();
                }
                if (c != -1) {
                    charBuffer = charBuffer + (char) c;
                }
            }

        }
        return charBuffer;
    }

    /**
     * Returns an html tag token
     *
     * @param input
     * @param ch
     */
    protected Token getHtmlToken(Reader input, char ch) {
        // instantiate
        StringBuffer contents = new StringBuffer();
        Token charToken = null;

        try {
            if (ch == '<') {
                contents.append(ch);
                int c = input.read();
                while (c != '>') {
                    if (getIsJspStartTag(input, (char) c)) {
                        contents.append(getJspTag(input, (char) c));
                        c = input.read();
                    } else if (getIsCmgtStartTag(input, (char) c)) {
                        // An embedded cmgt tag inside an attribute is copied with its whole body,
                        // so a '>' inside it does not end the outer tag.
                        String text = getEmbeddedCmgtTokens(input, ch);
                        contents.append(text);
                        c = input.read();
                    } else if (c == -1) {
                        // a tag cut off by the end of input keeps the text read
                        return new Token(contents.toString(), Token.TOK_HTML);
                    } else {
                        contents.append((char) c);
                        c = input.read();
                    }
                }
                contents.append((char) c);
                // create a new token
                charToken = new Token(contents.toString(), Token.TOK_HTML);
            }
        } catch (IOException ioe) {
            if (log.isDebugEnabled()) {
                log.debug(ioe, ioe);
            }
        }

        return charToken;
    }

    /**
     * mark and reset read ahead to get html comments
     *
     * @param input
     * @param ch
     */
    protected Token getHtmlCommentToken(Reader input, char ch) {
        // instantiate
        StringBuffer contents = new StringBuffer();
        Token charToken = null;

        try {
            if (ch == '<') {
                int noOfDashes = 0;
                contents.append(ch);
                int c = input.read();
                // A comment ends only at a '>' preceded by at least two consecutive dashes. The
                // dash count is reset by any other character, so "-- x>" does not end the comment.
                while (c != '>' || noOfDashes < 2) {
                    if (c == '-') {
                        noOfDashes++;
                    } else {
                        noOfDashes = 0;
                    }
                    // JSP expressions inside the comment are copied through getJspTag, so a '>'
                    // that belongs to "%>" does not end the comment.
                    if (getIsJspStartTag(input, (char) c)) {
                        contents.append(getJspTag(input, (char) c));
                        c = input.read();
                    } else if (c == -1) {
                        return null;
                    } else {
                        contents.append((char) c);
                        c = input.read();
                    }
                }
                contents.append((char) c);
                // create a new token
                charToken = new Token(contents.toString(), Token.TOK_HTML);
            }
        } catch (IOException ioe) {
            if (log.isDebugEnabled()) {
                log.debug(ioe, ioe);
            }
        }

        return charToken;
    }

    /**
     * mark and reset read ahead
     *
     * @param input
     * @param ch
     */
    protected Token getTextToken(Reader input, char ch) throws IOException {
        // instantiate
        String charBuffer = new String();
        Token charToken = null;
        charBuffer = charBuffer + ch;
        input.mark(1);
        int c = input.read();

        try {
            while (c != '<'
                    && c != -1
                    && c != '&'
                    && !getIsWhitespace((char) c)) {
                charBuffer = charBuffer + (char) c;
                input.mark(1);
                c = input.read();

            }

            // The reset always returns to the mark set before the last read, so the '<', '&',
            // whitespace or end of input that stopped the token is read again by the next call.
            input.reset();
            // create a new token
            charToken = new Token(charBuffer, Token.TOK_TEXT);

        } catch (IOException ioe) {
            // suppress a log message
            if (log.isDebugEnabled()) {
                log.debug(ioe, ioe);
            }
        }

        return charToken;
    }

    /**
     * mark and reset read ahead
     *
     * @param input
     * @param ch
     */
    @Override
    protected Token getWhitespaceToken(Reader input, char ch) throws IOException {
        // instantiate
        String charBuffer = new String();
        Token charToken = null;
        charBuffer = charBuffer + ch;
        input.mark(1);
        int c = input.read();
        ch = (char) c;

        try {
            while (getIsWhitespace(ch)) {
                charBuffer = charBuffer + (char) c;
                input.mark(1);
                c = input.read();
                ch = (char) c;
            }

            // The first non-whitespace character is pushed back, so whitespace tokens never
            // consume the next token's first character.
            input.reset();
            // create a new token
            charToken = new Token(charBuffer, Token.TOK_WHITESPACE);

        } catch (IOException ioe) {
            // suppress a log message
            if (log.isDebugEnabled()) {
                log.debug(ioe, ioe);
            }
        }

        return charToken;
    }

    /**
     * Get the next Token
     *
     * @return
     */
    @Override
    public Token getToken(Reader input) {
        // This is returned as null at end of input. Any IOException is logged at debug level only
        // and also gives null, which ends the loop in main.
        Token token = null;
        int c = 0;

        try {
            c = input.read();
            if (c == -1) {
                return null;
            }

            char ch = (char) c;

            // JSP blocks are tested before other '<' cases, so "<%" is never parsed as an HTML
            // tag.
            if (getIsPunctuation(ch) && ch == '<'
                    && getIsJspStartTag(input, ch)) {
                String t = getJspTag(input, ch);
                token = new Token(t, Token.TOK_JSP);
            } else if (getIsWhitespace(ch)) {
                token = getWhitespaceToken(input, ch);
            } else if (getIsPunctuation(ch) && ch == '<') {
                if (getIsHtmlCommentStart(input, ch)) {
                    token = getHtmlCommentToken(input, ch);
                } else if (getIsCicStart(input, ch)) {
                    token = getCicToken(input, ch);
                } else {
                    token = getHtmlToken(input, ch);
                    String t = token.getText().toLowerCase().replaceAll("\\s", " ");
                    if (t.startsWith("<script ") || t.startsWith("<script>")) {
                        StringBuffer buf = new StringBuffer();
                        buf.append(token.getText());
                        c = input.read();
                        // The script body is copied verbatim without string or tag handling, so a
                        // quote or '<' inside script cannot end it early; only a case-insensitive
                        // "</script" does, or the end of input.
                        while (c != -1 && !getIsScriptEnd(input, (char) c)) {
                            buf.append((char) c);
                            c = input.read();
                        }
                        // The rest of the closing script tag is copied up to and including its
                        // '>', so the token ends on the tag's own bracket or at the end of input.
                        while (c != -1 && c != '>') {
                            buf.append((char) c);
                            c = input.read();
                        }
                        if (c != -1) {
                            buf.append((char) c);
                        }
                        String s = buf.toString();
                        token = new Token(s, Token.TOK_HTML);

                    }
                }
            } else if (getIsPunctuation(ch) && ch == '&') {
                token = getEntityToken(input, ch);
            } else {
                token = getTextToken(input, ch);
            }
        } catch (IOException ioe) {
            if (log.isDebugEnabled()) {
                log.debug(ioe, ioe);
            }
        }

        return token;

    }

    public static void main(String[] args) {
        HtmlTokenizer tokenizer = new HtmlTokenizer();
        for (int i = 0; i < args.length; i++) {
            try (FileReader f = new FileReader(args[i]);
                 BufferedReader b = new BufferedReader(f)) {
                Token aToken = null;
                // Printing each token's text in order reproduces the input, because every
                // tokenizer method keeps the delimiters it consumes.
                while ((aToken = tokenizer.getToken(b)) != null) {
                    System.out.print(aToken.getText());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
