/*
 * Checks that HtmlTokenizer splits JSP pages into tokens whose texts join back into the page, and
 * that unclosed or multi-line markup ends where the expected lists say. Tokens are read by calling
 * getToken on one BufferedReader until it returns null, and whitespace tokens are skipped before
 * comparing.
 */
package com.selnolia.jspresourcer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlTokenizerTest {

    /**
     * The page gathers the hard cases: a JSP directive, a JSP comment holding tags, an HTML
     * comment with "--" inside, a script whose code holds <, > and a quoted closing tag, a JSP
     * expression inside an attribute value, entities, and a custom tag whose quoted value holds
     * '>' and whose body holds other tags.
     */
    static final String PAGE = "<%@ page import=\"java.util.*\" %>\n<%-- a <b>comment</b> --%>\n"
            + "<!-- html -- comment -->\n"
            + "<script>if (a < b && c > \"d\") x = '</b>';</SCRIPT>\n"
            + "<body bgcolor=\"<%= color %>\">Caf&eacute; &amp; more\n"
            + "<cic:widget name='a>b'>inner <cic:item/> body</cic:widget></body>\n";

    @Test
    void aPageComesBackUnchangedFromItsTokens(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("page.jsp");
        Files.writeString(file, PAGE);
        // The printed output of main must equal the page character for character, so every
        // character, whitespace included, has to land in some token.
        assertEquals(PAGE, JspResourcerTest.printed(() -> HtmlTokenizer.main(new String[] { file.toString() })));

        List<String> tokens = new ArrayList<>();
        BufferedReader input = new BufferedReader(new StringReader(PAGE));
        HtmlTokenizer tokenizer = new HtmlTokenizer();
        for (Token t = tokenizer.getToken(input); t != null; t = tokenizer.getToken(input)) {
            if (t.getType() != Token.TOK_WHITESPACE) {
                tokens.add(t.getType() + " " + t.getText());
            }
        }
        // Each entry is the token's type number and its text. The whole script element and the
        // whole cic:widget element, body and closing tag included, come back as single tokens,
        // while the JSP expression inside bgcolor stays inside the body tag; text splits at
        // entities, so "Caf&eacute;" gives "Caf" and "&eacute;".
        assertEquals(List.of("11 <%@ page import=\"java.util.*\" %>", "11 <%-- a <b>comment</b> --%>",
                "9 <!-- html -- comment -->", "9 <script>if (a < b && c > \"d\") x = '</b>';</SCRIPT>",
                "9 <body bgcolor=\"<%= color %>\">", "10 Caf", "12 &eacute;", "12 &amp;", "10 more",
                "9 <cic:widget name='a>b'>inner <cic:item/> body</cic:widget>", "9 </body>"), tokens);
    }

    /** The texts of the page's tokens, the whitespace between them left out. */
    private static List<String> tokens(String page) {
        // The loop runs in another thread and is cut off after five seconds, so a getToken that
        // never reaches the end fails instead of hanging the build.
        return assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            List<String> texts = new ArrayList<>();
            BufferedReader input = new BufferedReader(new StringReader(page));
            HtmlTokenizer tokenizer = new HtmlTokenizer();
            for (Token t = tokenizer.getToken(input); t != null; t = tokenizer.getToken(input)) {
                if (t.getType() != Token.TOK_WHITESPACE) {
                    texts.add(t.getText());
                }
            }
            return texts;
        });
    }

    @Test
    void aPageCutOffInsideAScriptOrTagEndsWithWhatItHolds() {
        // Input that ends inside a script, an end tag, a quoted attribute or an unclosed custom
        // tag gives a last token holding everything up to the end of the input.
        assertEquals(List.of("<p>", "<script>var a = 1;\n"), tokens("<p><script>var a = 1;\n"));
        assertEquals(List.of("<script>x</script"), tokens("<script>x</script"));
        assertEquals(List.of("<img alt=\"<cmgt:text id='*'>Logo"), tokens("<img alt=\"<cmgt:text id='*'>Logo"));
        assertEquals(List.of("<cic:foo a=1"), tokens("<cic:foo a=1"));
    }

    @Test
    void aCustomTagNameFollowedByALineBreakEndsAtItsOwnClosingTag() {
        // The line break right after the custom tag's name must not end the search: the token runs
        // to </cic:foo>, and the paragraph after it is split into its own tag, text and end tag.
        assertEquals(List.of("<cic:foo\na='1'>body</cic:foo>", "<p>", "after", "</p>"),
                tokens("<cic:foo\na='1'>body</cic:foo>\n<p>after</p>"));
    }
}
