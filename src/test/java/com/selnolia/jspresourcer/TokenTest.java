/*
 * Checks how Token reads, sets, removes and rebuilds the attributes of an HTML tag, and that a tag
 * whose attributes cannot be parsed yields null.
 */
package com.selnolia.jspresourcer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TokenTest {

    @Test
    void attributesAreReadSetRemovedAndTheTagRebuilt() {
        Token t = new Token("<img src=\"a.gif\" SRC='b.gif' width=1.5 border />", Token.TOK_HTML);
        assertEquals("img", t.getHtmlTagName());
        // The two attributes differ only in case: SRC finds the one spelled that way, while Src,
        // matching neither spelling exactly, gets the first; values keep their quotes.
        assertEquals("'b.gif'", t.getHtmlAttribute("SRC"));
        assertEquals("\"a.gif\"", t.getHtmlAttribute("Src"));
        assertEquals("1.5", t.getHtmlAttribute("WIDTH"));
        // An attribute without a value gives null.
        assertNull(t.getHtmlAttribute("border"));

        t.setHtmlAttribute("WIDTH", "20");
        t.setHtmlAttribute("alt", "\"x\"");
        t.removeHtmlAttribute("SRC");
        // A changed attribute stays in place, a new one is appended, the removed one goes, and "
        // />" becomes "/>"; getText then returns the rebuilt text too.
        assertEquals("<img src=\"a.gif\" width=20 border alt=\"x\"/>", t.getUpdatedHtmlText(true));
        assertEquals("<img src=\"a.gif\" width=20 border alt=\"x\"/>", t.getText());
    }

    @Test
    void aTagWithoutAttributesHasANameAndABrokenValueIsNoAttribute() {
        Token t = new Token("<img>", Token.TOK_HTML);
        assertEquals("img", t.getHtmlTagName());
        t.setHtmlAttribute("alt", "\"x\"");
        assertEquals("<img alt=\"x\">", t.getUpdatedHtmlText(true));

        // A name followed by "=" and no value, or a quote that never closes, makes the whole tag
        // unparsed, so the tag name or the attribute list is null.
        assertNull(new Token("<img src=\"a.gif\" alt=>", Token.TOK_HTML).getHtmlTagName());
        assertNull(new Token("<img alt='it>", Token.TOK_HTML).getHtmlAttributes());
    }
}
