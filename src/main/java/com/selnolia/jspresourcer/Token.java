package com.selnolia.jspresourcer;

import com.selnolia.tools.config.vException;
import com.selnolia.tools.config.vValue;

import java.io.StringReader;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*  The basic token type for the jsp resourcer tokenizer. It provides as
 *  much isolation a possible, and allows the input to be broken into simple parts.
 *
 *
 */

public class Token {
	private static final Logger  log =
			LogManager.getLogger(Token.class);

  public static String OPENPAREN = "(";
  public static String CLOSEPAREN = ")";
  public static String SEMICOLON = "; ";
  public static String WHITESPACE = " \n\r\b\f\t";
  public static String PUNCTUATION = ".,<>?/;:[]{}\\|-=+`~!#$%^&*()'\"";

  public static final int TOK_COMMENT = 0;  // a line comment
  public static final int TOK_BLOCKCOMMENT = 1;  // a comment block
  public static final int TOK_SYMBOL = 2;  // a symbol
  public static final int TOK_STRING = 3;  // a string (quoted)
  public static final int TOK_NUMBER = 4; // a number
  public static final int TOK_PUNCTUATION = 5; // a punctuation mark
  public static final int TOK_NEWLINE = 6; // a show stopper
  public static final int TOK_PREPROCESSOR = 7; // put in by the preprocessor
  public static final int TOK_WHITESPACE = 8; // just whitespace in a jsp page
  public static final int TOK_HTML = 9; // text which appears to be a markup for an html tag
  public static final int TOK_TEXT = 10; // general text input
  public static final int TOK_JSP = 11; // jsp tag - may need to be added to. currently grabs raw text
	public static final int TOK_ENTITY = 12; // html entity &..; style

  private int   m_tokenType;
  private String  m_text = null;
  private ArrayList m_attributes = null;
  private String m_tagName = null;
  private String m_endsWith = null;

  // cons
  public Token () {
  }

  // cons
  public Token (String text, int type) {
    m_text = text;
    m_tokenType = type;
  }

  // get this token's text
  public String getText() {
    return m_text;
  }

  public int getType() {
    return (m_tokenType);
  }

  public void setType(int t) {
    m_tokenType = t;
  }

  protected boolean getIsHtmlTag(String rawText) {
    if (rawText.startsWith("<")&&rawText.endsWith(">")) {
      return true;
    }
    return false;
  }

  protected String getTagName(String text) {
    // Strips the first and last characters, assumed to be the angle brackets; a text shorter than
    // two characters throws.
    String rawText = text.substring(1,(text.length()-1));
    String ret = null;
    int idx=0;
    rawText=rawText.trim();
    // Records a trailing self-closing slash so getUpdatedHtmlText can put it back before the
    // closing bracket.
    if (rawText.endsWith("/")) {
      m_endsWith="/";
      rawText=rawText.substring(0,rawText.length()-1).trim();
    } else {
      m_endsWith="";
    }
    // A tag with no space after trimming, such as "<br>", is all tag name.
    if ((idx=rawText.indexOf(" ")) >= 0) {
      ret = rawText.substring(0,idx);
    } else {
      ret = rawText;
    }
    return ret;
  }

  protected String getAttributeText(String text) {
    String rawText = text.substring(1,(text.length()-1));
    String ret = null;
    int idx=0;
    rawText=rawText.trim();
    // A self-closing slash is not an attribute; getTagName keeps it in m_endsWith.
    if (rawText.endsWith("/")) {
      rawText=rawText.substring(0,rawText.length()-1).trim();
    }
    // Everything after the first space is attribute text; with no space the result is null and
    // parseText yields an empty list.
    if ((idx=rawText.indexOf(" ")) >= 0) {
      ret = rawText.substring(idx+1);
      ret = ret.trim();
    }
    return ret;
  }

  protected ArrayList parseText() throws vException {
    ArrayList ret = new ArrayList();
    // Only a text starting with "<" and ending with ">" that also has attribute text is parsed;
    // anything else gives an empty list.
    if (m_text != null && getIsHtmlTag(m_text)&&getAttributeText(m_text)!=null) {

      String text = getAttributeText(m_text);
      Tokenizer tagTokenizer = new TagTokenizer();
      StringReader sr = new StringReader(text);
      Token tok = tagTokenizer.getToken(sr);
      while(tok!=null) {
        if (tok.getType()==TOK_SYMBOL) {
          String attrName = tok.getText();
          // Skips whitespace between the attribute name and a possible "=".
          for (tok = tagTokenizer.getToken(sr);
               tok!=null&&tok.getType()==TOK_WHITESPACE;
               tok = tagTokenizer.getToken(sr));
          if (tok!=null&&tok.getType()==TOK_PUNCTUATION) {
            // name=??
            if (!tok.getText().equals("=")) throw new vException(); // raise html parser exeception

            // A value must follow "="; text ending right after "=", or in an unclosed quote, gives
            // no token and is a parser exception too.
            for (tok=tagTokenizer.getToken(sr);tok!=null&&tok.getType()==TOK_WHITESPACE;tok=tagTokenizer.getToken(sr));
            if (tok==null) throw new vException();
            // A quoted value keeps its quote characters, so it is written back verbatim when the
            // tag is rebuilt.
            if (tok.getType()==TOK_STRING) {
              ret.add(new vValue(attrName,tok.getText()));
            } else {
              String atttext = tok.getText();
              // An unquoted value is glued together from tokens up to the next whitespace, e.g.
              // a=1.5 gives the value "1.5".
              for (tok=tagTokenizer.getToken(sr);tok!=null&&tok.getType()!=TOK_WHITESPACE;tok=tagTokenizer.getToken(sr)) {
                atttext+=tok.getText();
              }
              ret.add(new vValue(attrName,atttext));
            }
            tok=tagTokenizer.getToken(sr);
          } else {
            // just an attribute name... no value, just a tag
            ret.add(new vValue(attrName,null));
          }
        } else {
          // something crazy, create a silly little attribute since they always have names (a tag can't start with a number or a ".", etc.
          String attrName = tok.getText();
          ret.add(new vValue(attrName,null));
          tok=tagTokenizer.getToken(sr);
        }
        for (;tok!=null&&tok.getType()==TOK_WHITESPACE;tok=tagTokenizer.getToken(sr));

      }
    }

    return ret;
  }

  public String getHtmlTagName() {
    try {
      // Parses once and caches; setText clears the cache. If parsing fails the tag name stays
      // null, so later calls parse again.
      if (m_tagName == null&& m_text != null && getIsHtmlTag(m_text)) {
        m_attributes = parseText();
        m_tagName = getTagName(m_text);
      }
    } catch (vException v) {
			if (log.isDebugEnabled()) {
				log.debug(v,v);
			}
    }
    return m_tagName;
  }

  public ArrayList getHtmlAttributes() {
    try {
      // Same lazy parse as getHtmlTagName, so either getter fills both fields.
      if (m_tagName == null&& m_text != null && getIsHtmlTag(m_text)) {
        m_attributes = parseText();
        m_tagName = getTagName(m_text);
      }
    } catch (vException v) {
			if (log.isDebugEnabled()) {
				log.debug(v,v);
			}
    }
    return m_attributes;
  }

  public String getHtmlAttribute(String name) {
    String ret=null;
    try {
      getHtmlAttributes();
      if (m_attributes!=null) {
				int i=0;
        // An exact name match wins over a case-insensitive one; the first match in list order is
        // used.
        for (i=0;ret==null&&i<m_attributes.size();i++) {
          vValue att = (vValue)m_attributes.get(i);
          if (att.Name().equals(name)) {
            ret = att.getString();
          }
        }
        for (i=0;ret==null&&i<m_attributes.size();i++) {
          vValue att = (vValue)m_attributes.get(i);
          if (att.Name().equalsIgnoreCase(name)) {
            ret = att.getString();
          }
        }
      }
    } catch (vException v) {
			if (log.isDebugEnabled()) {
				log.debug(v,v);
			}
    }
    return ret;
  }

  public void removeHtmlAttribute(String name) {
    getHtmlAttributes();
    if (m_attributes!=null) {
			int i=0;
      // Removes only the first matching attribute, trying an exact name before a case-insensitive
      // one.
      for (i=0;i<m_attributes.size();i++) {
        vValue att = (vValue)m_attributes.get(i);
        if (att.Name().equals(name)) {
          m_attributes.remove(i);
          return;
        }
      }
      for (i=0;i<m_attributes.size();i++) {
        vValue att = (vValue)m_attributes.get(i);
        if (att.Name().equalsIgnoreCase(name)) {
          m_attributes.remove(i);
          return;
        }
      }
    }
  }

  public void setHtmlAttribute(String name, String value) {
    getHtmlAttributes();
    if (m_attributes!=null) {
      // An attribute that is there without a value is set like one with a value; only a missing
      // one is added.
      if (m_attributes.stream().noneMatch(att -> ((vValue)att).Name().equalsIgnoreCase(name))) {
        m_attributes.add(new vValue(name,value));
      } else {
				int i=0;
        for (i=0;i<m_attributes.size();i++) {
          vValue att = (vValue)m_attributes.get(i);
          if (att.Name().equals(name)) {
            att.set(value);
            return;
          }
        }
        for (i=0;i<m_attributes.size();i++) {
          vValue att = (vValue)m_attributes.get(i);
          if (att.Name().equalsIgnoreCase(name)) {
            att.set(value);
            return;
          }
        }

      }
    }
  }

  public String getUpdatedHtmlText(boolean updateToken) {
    String ret = null;

    getHtmlAttributes();
    try {

      // A null tag name, as for a tag with no attributes, leaves the result null and the token
      // text unchanged.
      if (m_attributes !=null&&m_tagName != null) {
        StringBuffer newText= new StringBuffer("<"+m_tagName);

        for (int i=0;i<m_attributes.size();i++) {
          vValue attribute = (vValue)m_attributes.get(i);
          String name = attribute.Name();
          String value = attribute.getString();
          if (value !=null) {
            // The value is written raw, so quoted values keep their quotes and unquoted ones stay
            // unquoted.
            newText.append(" "+name+"="+value);
          } else {
            newText.append(" "+name);
          }
        }
        // m_endsWith is "/" or "", so a self-closing tag stays self-closing.
        newText.append(m_endsWith+">");
        ret = newText.toString();
        if (updateToken) {
          m_text = ret;
        }
      }
    } catch (vException v) {
			if (log.isDebugEnabled()) {
				log.debug(v,v);
			}
    }
    return ret;
  }

  public String getTypeName() {
    // Every name is padded to the same width, so log columns line up.
    String ret = "UNKNOWN          ";
    switch (m_tokenType) {
      case TOK_COMMENT:
        ret = "TOK_COMMENT      ";
        break;
      case TOK_BLOCKCOMMENT:
        ret = "TOK_BLOCKCOMMENT ";
        break;
      case TOK_SYMBOL:
        ret = "TOK_SYMBOL       ";
        break;
      case TOK_STRING:
        ret = "TOK_STRING       ";
        break;
      case TOK_NUMBER:
        ret = "TOK_NUMBER       ";
        break;
      case TOK_PUNCTUATION:
        ret = "TOK_PUNCTUATION  ";
        break;
      case TOK_NEWLINE:
        ret = "TOK_NEWLINE      ";
        break;
      case TOK_PREPROCESSOR:
        ret = "TOK_PREPROCESSOR ";
        break;
      case TOK_WHITESPACE:
        ret = "TOK_WHITESPACE   ";
        break;
      case TOK_HTML:
        ret = "TOK_HTML         ";
        break;
      case TOK_TEXT:
        ret = "TOK_TEXT         ";
        break;
      case TOK_JSP:
        ret = "TOK_JSP          ";
        break;
			case TOK_ENTITY:
        ret = "TOK_ENTITY       ";
        break;
    }
    return ret;
  }

  /**
   * Resets the parsed tag state so the next attribute call parses the new text.
   */
  public void setText(String t) {
    m_text=t;
    m_attributes=null;
    m_tagName=null;
  }
}
