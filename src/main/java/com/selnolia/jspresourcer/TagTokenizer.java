package com.selnolia.jspresourcer;

import java.io.IOException;
import java.io.Reader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * special version of HtmlTokenizer that keeps embedded JSP and
 * Selnolia tags inside quoted strings
 */

public class TagTokenizer extends HtmlTokenizer {

   // get a logger instance for this class
   private static final Logger log =
      LogManager.getLogger(TagTokenizer.class);

   /**
   * fetches a String into a token (e.g. single or double quoted item), updating the input
   * reader (so that it has been properly advanced past the closing quote mark).
   * If the string is unclosed, returns null.
   * @param input the Reader with the input stream
   * @param ch the character that we think is in fact a single quote
   * @return a Token with a string consisting of the opening and closing quotes,
   * plus everything else. If the single quote was the last character on the stream, an
   * error has occurred, and <code>null</code> is returned.
   */
   protected Token getCharString(Reader input, char ch) {
      // Reads a single-quoted string up to the closing quote, keeping any JSP or custom tags
      // inside it even if they contain quotes.
      String charBuffer = new String();
      Token charToken = null;

      try {
         if (ch == '\'') {
            charBuffer = charBuffer + ch;
            int aChar = input.read();
            // A quote that closes a nested tag is consumed by the tag reader, so only a top-level
            // quote ends the string.
            while (aChar != '\'') {
               if (getIsJspStartTag(input, (char)aChar)) {
                  charBuffer = charBuffer + getJspTag(input, (char)aChar);
                  aChar = input.read();
               } else if (getIsCmgtStartTag(input, (char)aChar)) {
                  String text = getEmbeddedCmgtTokens(input, (char)aChar);
                  charBuffer = charBuffer + text;
                  aChar = input.read();
               } else {
                  if (aChar == -1) {
                     return null;
                  } else if (aChar == '\\') {
                     //
                     // read an extra character for the
                     // case that its a quote;
                     charBuffer = charBuffer + ((char)aChar);
                     aChar = input.read();
                     if (aChar == -1) {
                        return null;
                     }
                     charBuffer = charBuffer + ((char)aChar);
                     // Reads one character ahead after the escape pair. A stream that ends right
                     // after an escape counts as unclosed and returns null.
                     aChar = input.read();
                     if (aChar == -1) {
                        return null;
                     }
                  } else {
                     charBuffer = charBuffer + ((char)aChar);
                     aChar = input.read();
                  }
               }
            }
            // Appends the closing quote, so the token text keeps both quotes as written.
            charBuffer = charBuffer + ((char)aChar);
            // build the string token
            charToken = new Token(charBuffer, Token.TOK_STRING);
         } // else it wasn't a char string
      } catch (IOException ioe) {
         if (log.isDebugEnabled()) {
            log.debug(ioe, ioe);
         }
      }
      return charToken;
   }

   /**
   * fetches a String into a token (e.g. single or double quoted item), updating the input
   * reader (so that it has been properly advanced past the closing quote marks).
   * If the string is unclosed, returns null.
   * @param input the Reader with the input stream
   * @param ch the character that we think is in fact a single or double quote
   * @return a Token with a string consisting of the opening and closing quotes,
   * plus everything else. If the quote was the last character on the stream, an
   * error has occurred, and <code>null</code> is returned.
   */
   protected Token getString(Reader input, char ch) {
      // Works the same as getCharString, but for double-quoted strings.
      String charBuffer = new String();
      Token charToken = null;

      try {
         if (ch == '"') {
            charBuffer = charBuffer + ch;
            int aChar = input.read();
            while (aChar != '\"') {
               if (getIsJspStartTag(input, (char)aChar)) {
                  charBuffer = charBuffer + getJspTag(input, (char)aChar);
                  aChar = input.read();
               } else if (getIsCmgtStartTag(input, (char)aChar)) {
                  String text = getEmbeddedCmgtTokens(input, (char)aChar);
                  charBuffer = charBuffer + text;
                  aChar = input.read();
               } else {
                  if (aChar == -1) {
                     return null;
                  } else if (aChar == '\\') {
                     //
                     // read an extra character for the
                     // case that its a quote;
                     charBuffer = charBuffer + ((char)aChar);
                     aChar = input.read();
                     if (aChar == -1) {
                        return null;
                     }
                     charBuffer = charBuffer + ((char)aChar);
                     aChar = input.read();
                     if (aChar == -1) {
                        return null;
                     }
                  } else {
                     charBuffer = charBuffer + ((char)aChar);
                     aChar = input.read();
                  }
               }
            }
            charBuffer = charBuffer + ((char)aChar);
            // build the string token
            charToken = new Token(charBuffer, Token.TOK_STRING);
         } // else it wasn't a string
      } catch (IOException ioe) {
         if (log.isDebugEnabled()) {
            log.debug(ioe, ioe);
         }
      }
      return charToken;
   }


   /**
    * returns the next token in the input stream from the reader.
    * @param input the Reader with the input stream
    * @return a Token with the next token, or <code>null</code> if we have reached EOF
    */
   public Token getToken(Reader input) {
      // A '<' that starts a JSP tag is read whole as a TOK_JSP token before the quote and
      // punctuation checks, so quotes inside it do not split it.
      Token token = null;
      int aChar = 0;
      
      try {
         aChar = input.read();
         char ch = (char) aChar;
         if (aChar == -1) {
            return null;
         } else if (getIsWhitespace(ch)) {
            token = getWhitespaceToken(input, ch);
         } else if (getIsPunctuation(ch) && ch == '<' && getIsJspStartTag(input, ch)) {
            String t = getJspTag(input, ch);
            token = new Token(t, Token.TOK_JSP);
         } else if (ch == '\'') {
            token = getCharString(input, ch);
         } else if (ch == '"') {
            token = getString(input, ch);
         } else if (getIsPunctuation(ch)) {
            token = getPunctuation(input, ch);
         } else {
            token  = getSymbol(input, ch);
         }
      } catch (IOException ioe) {
         if (log.isDebugEnabled()) {
            log.debug(ioe, ioe);
         }
      }
      // Returns null both at end of input and after an IOException, so callers stop reading in
      // either case.
      return token;
   }
}
