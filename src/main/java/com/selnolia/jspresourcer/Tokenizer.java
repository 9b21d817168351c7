package com.selnolia.jspresourcer;

import java.io.IOException;
import java.io.Reader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*  A basic tokenizer that separates JSP HTML pages into the required
 *  form for use by the jsp resourcer.
 *
 *
 */

public class Tokenizer {
	private static final Logger  log =
			LogManager.getLogger(Tokenizer.class);

  protected boolean getIsWhitespace(char ch) {
    // Whitespace membership comes from Token.WHITESPACE; changing that string changes how tokens
    // split.
    if (Token.WHITESPACE.indexOf(ch) != -1)
      return true;
    else
      return false;
  }


  protected boolean getIsPunctuation(char ch) {
    if (Token.PUNCTUATION.indexOf(ch) != -1)
      return true;
    else
      return false;
  }

  protected Token getCharString(Reader input, char ch) {
    String    charBuffer = new String();
    Token    charToken = null; // for results
    try {
      if (ch == '\'') {
        // yes
        charBuffer += ch;
        // walk forward until we find the quote
        // or an escape.
        int aChar = input.read();
        // An unterminated literal, including one ending right after a backslash, gives null and
        // discards what was read.
        while (aChar != '\'') {
          if (aChar == -1)
            return null;
          // look for escape?
          if (aChar == '\\') {
            // just save the escape and the next char
            charBuffer += (char)aChar;
            aChar = input.read();
            if (aChar == -1) return null;
            charBuffer += (char)aChar;
          } else {
            charBuffer += (char)aChar;
          }
          // go get the next char
          aChar = input.read();
        }
        // when we finish, we found a closing quote
        // which is the last char of the symbol
        charBuffer += (char)aChar;
        // when we get here, we can leave
        charToken = new Token(charBuffer, Token.TOK_STRING);
      }
    } catch (IOException ioe) {
			if (log.isDebugEnabled()) {
				log.debug(ioe,ioe);
			}
    }
    return charToken;
  }

  protected Token getString(Reader input, char ch) {
    String    charBuffer = new String();
    Token    charToken = null; // for results
    try {
      if (ch == '"') {
        // yes
        charBuffer += ch;
        // walk forward until we find the quote
        // or an escape.
        int aChar = input.read();
        // Same scan as getCharString for double quotes; escapes are kept raw in the token text.
        while (aChar != '"') {
          if (aChar == -1)
            return null;
          // look for escape?
          if (aChar == '\\') {
            // just save the escape and the next char
            charBuffer += (char)aChar;
            aChar = input.read();
            if (aChar == -1) return null;
            charBuffer += (char)aChar;
          } else {
            charBuffer += (char)aChar;
          }
          // go get the next char
          aChar = input.read();
        }
        // when we finish, we found a closing quote
        // which is the last char of the symbol
        charBuffer += (char)aChar;
        // when we get here, we can leave
        charToken = new Token(charBuffer, Token.TOK_STRING);
      }
    } catch (IOException ioe) {
			if (log.isDebugEnabled()) {
				log.debug(ioe,ioe);
			}
    }
    return charToken;
  }

  protected Token getSymbol(Reader input, char ch) {
    String    charBuffer = new String();
    Token    symToken = null; // for results
    int     aChar = ch;
    try { // keep swimming
      // walk forward until we find whitespace
      while (!getIsWhitespace((char)aChar)
          && !getIsPunctuation((char)aChar)
          ) {

        charBuffer += (char)aChar;
        // Marks before each read so the character that ends the symbol can be pushed back; the
        // reader must support mark.
        input.mark(1);

        aChar = input.read();
        if (aChar == -1) {
          // End of input is turned into 0 so that reset is skipped, since nothing needs pushing
          // back; a real NUL character also ends the symbol without a reset.
          aChar = 0;
          break;
        }
      }
      // when we finish, we found a whitespace
      // character or a punctuation. we don't want
      // that in the token
      if (aChar != 0) {
        input.reset();
      }
      symToken = new Token(charBuffer, Token.TOK_SYMBOL);
    } catch (IOException ioe) {
			if (log.isDebugEnabled()) {
				log.debug(ioe,ioe);
			}
    }
    return symToken;
  }

  protected Token getPunctuation(Reader input, char ch) {
    String    punc = new String();
    punc += ch;
    return new Token(punc, Token.TOK_PUNCTUATION);
  }

  protected Token getWhitespaceToken(Reader input, char ch) throws IOException {
    String    charBuffer = new String();
    Token    charToken = null; // for results
		// The first whitespace character was already consumed by getToken and is added here.
		charBuffer += ch;
		input.mark(1);
		int aChar = input.read();
		ch=(char)aChar;
    try { // keep swimming
      // walk forward until we don't find whitespace anymore
      while (getIsWhitespace(ch)) {

        charBuffer += (char)aChar;
        input.mark(1);
        aChar = input.read();
				ch=(char)aChar;
      }
      // when we finish, we found a non-whitespace character, backup one
			input.reset();
      charToken = new Token(charBuffer, Token.TOK_WHITESPACE);
    } catch (IOException ioe) {
			if (log.isDebugEnabled()) {
				log.debug(ioe,ioe);
			}
    }
    return charToken;
  }

  public Token getToken(Reader input) {
    Token    token = null; // most recent token
    int     aChar = 0; // most recent character
    try { // keep swimming
      aChar = input.read();
      char ch=(char)aChar;
      // Null means end of input; callers loop until they get null.
      if (aChar == -1)
	return null; // we're done baby
      if (getIsWhitespace(ch)) {
	token = getWhitespaceToken(input,ch);
      } else {
	// Quotes are checked before punctuation because both quote characters are also listed in
	// Token.PUNCTUATION.
	if (ch == '\'') {
	  token = getCharString(input,ch);
	} else {
	  if (ch == '"') {
	    token = getString(input,ch);
	  } else {
	    if (getIsPunctuation(ch)) {
	      token = getPunctuation(input,ch);
	    } else {
	      // An unterminated quoted string makes this method return null as well, which callers
	      // cannot tell apart from end of input.
	      token = getSymbol(input,ch);
	    }
	  }
	}
      }
    } catch (IOException ioe) {
			if (log.isDebugEnabled()) {
				log.debug(ioe,ioe);
			}
    }
    return token;
  }

}
