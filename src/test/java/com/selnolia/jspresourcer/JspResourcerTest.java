/*
 * Tests JspResourcer: -mark wraps page text in cmgt:text tags with id '*', -generate gives those
 * tags and cmgtText calls numbered ids and writes their texts to a properties bundle, and -report
 * or -debugging leave the page itself alone. The options are static fields, so resetOptions sets
 * each back before every test, and run passes options through processArguments as main does before
 * calling processFile on page.jsp. printed captures System.out and program starts a main class in
 * a JVM of its own; ImageFixerTest and HtmlTokenizerTest use both as well.
 */
package com.selnolia.jspresourcer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JspResourcerTest {

    /**
     * Like Runnable but allowed to throw checked exceptions, so printed can wrap calls such as
     * main or processFile.
     */
    interface Action {
        void run() throws Exception;
    }

    @TempDir
    Path dir;

    @BeforeEach
    void resetOptions() {
        JspResourcer.m_idPrefix = "cmgt_";
        JspResourcer.m_htmlOut = null;
        JspResourcer.m_htmlBuffer.getBuffer().setLength(0);
        JspResourcer.m_packageName = "";
        JspResourcer.m_outputPath = null;
        JspResourcer.m_locale = "";
        JspResourcer.m_debugging = JspResourcer.m_mark = JspResourcer.m_report = false;
        JspResourcer.m_buildProperties = JspResourcer.m_pigLatin = false;
        JspResourcer.m_fileList = null;
    }

    /** Sets the options as main does, then processes page.jsp holding the given text. */
    private String run(String page, String... options) throws Exception {
        Path file = dir.resolve("page.jsp");
        Files.writeString(file, page);
        for (String option : options) {
            assertFalse(JspResourcer.processArguments(option));
        }
        new JspResourcer().processFile(file.toString());
        return Files.readString(file);
    }

    private String id(int number) {
        // The id joins the prefix, the page path without ".jsp", an underscore and the number; for
        // /tmp/x/page.jsp and 5 that is "cmgt_/tmp/x/page_5".
        return "cmgt_" + dir + "/page_" + number;
    }

    private String bundle() {
        // The folder path with slashes turned into dots, then ".pageResources"; for /tmp/x this
        // gives ".tmp.x.pageResources".
        return dir.toString().replace('/', '.') + ".pageResources";
    }

    /** What the action prints on System.out. */
    static String printed(Action action) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush puts each print into the buffer at once, and the finally block puts the
        // console back even when the action throws.
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        return out.toString();
    }

    /** Starts the program's main class in a JVM of its own, as a user would. */
    static ProcessBuilder program(Class<?> main, String... args) {
        // The started JVM uses the same java binary and class path as the running one, so it finds
        // the compiled classes.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), main.getName()));
        command.addAll(List.of(args));
        return new ProcessBuilder(command);
    }

    private static Properties load(Path file) throws Exception {
        Properties properties = new Properties();
        // Properties.load undoes the file's escapes, so values are compared as the program meant
        // them and not as raw lines.
        try (FileReader reader = new FileReader(file.toFile())) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void markWrapsTextAndTitlesButNotStylesOrMarkedText() throws Exception {
        String page = "<html><head><style>\np { color: red; }\n</style></head>\n<body>\n"
                + "<p>Hello <b>world</b>!</p>\n"
                + "<img src=\"logo.gif\" alt=\"Our logo\"> <img alt=Logo src=\"x.gif\">\n"
                + "<a href=\"x.jsp\" title='Go home'>Home</a>\n"
                + "<table><tr><td title=\"Tip\">Cell</td></tr></table>\n"
                + "<cmgt:text id='x_1'>Done already</cmgt:text>\n</body></html>\n";
        // A paragraph with inline tags is wrapped once as a whole; alt and title values are
        // wrapped in place, an unquoted value gets double quotes, and inside single quotes the id
        // is written with double quotes. The style block, the a tag itself and already marked text
        // are not wrapped.
        assertEquals("<html><head><style>\np { color: red; }\n</style></head>\n<body>\n"
                + "<cmgt:text id='*'><p>Hello <b>world</b>!</p></cmgt:text>\n"
                + "<img src=\"logo.gif\" alt=\"<cmgt:text id='*'>Our logo</cmgt:text>\">"
                + " <img alt=\"<cmgt:text id='*'>Logo</cmgt:text>\" src=\"x.gif\">\n"
                + "<a href=\"x.jsp\" title='<cmgt:text id=\"*\">Go home</cmgt:text>'><cmgt:text id='*'>Home</cmgt:text></a>\n"
                + "<table><tr><td title=\"<cmgt:text id='*'>Tip</cmgt:text>\"><cmgt:text id='*'>Cell</cmgt:text></td></tr></table>\n"
                + "<cmgt:text id='x_1'>Done already</cmgt:text>\n</body></html>\n", run(page, "-mark"));
        assertEquals(page, Files.readString(dir.resolve("page.jsp.bak")));
    }

    @Test
    void markSeesATagRightAfterARunAndEndsAnUnquotedValueAtALineBreak() throws Exception {
        // A tag right after </p> is still seen as marked text, and the unquoted alt value ends at
        // the line break, which is kept.
        assertEquals("<cmgt:text id='*'><p>Hi</p></cmgt:text><cmgt:text id='x_1'>Done</cmgt:text>\n"
                + "<img alt=\"<cmgt:text id='*'>Logo</cmgt:text>\"\nsrc=\"x.gif\">\n",
                run("<p>Hi</p><cmgt:text id='x_1'>Done</cmgt:text>\n<img alt=Logo\nsrc=\"x.gif\">\n", "-mark"));
    }

    @Test
    void aPageThatCannotBeReadWholeIsLeftAlone() throws Exception {
        String page = "<p>Hi</p>\n<cic:foo a=\"x\n";
        // An unclosed quoted attribute leaves the page as it was and writes no backup.
        assertEquals(page, run(page, "-mark"));
        assertFalse(Files.exists(dir.resolve("page.jsp.bak")));
    }

    @Test
    void markThenGenerateAPageInTheCurrentFolder() throws Exception {
        Files.writeString(dir.resolve("page.jsp"), "<p>Hi</p>\n");
        for (String option : new String[] { "-mark", "-generate" }) {
            // Each option runs in a separate JVM from inside the temporary folder with a relative
            // page name, so ids and bundle have no folder part: cmgt_page_0 and 'pageResources'.
            Process p = program(JspResourcer.class, option, "page.jsp").directory(dir.toFile()).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        assertEquals("<cmgt:text id='cmgt_page_0' bundle='pageResources'><p>Hi</p></cmgt:text>\n",
                Files.readString(dir.resolve("page.jsp")));
        assertEquals("<p>Hi</p>", load(dir.resolve("pageResources.properties")).get("cmgt_page_0"));
    }

    @Test
    void reportLeavesThePageAndListsTheChangedLines() throws Exception {
        String page = "<p>Hello</p>\n<hr>\n";
        // init before processing and generateReport after it write jspreport.html into the folder
        // given by -html.
        JspResourcer.init();
        assertEquals(page, run(page, "-report", "-html:" + dir));
        JspResourcer.generateReport();
        String report = Files.readString(dir.resolve("jspreport.html"));
        // Only changed lines are listed, with their markup escaped, so the unchanged <hr> line
        // does not appear.
        assertTrue(report.contains("&lt;cmgt:text id='*'&gt;&lt;p&gt;Hello&lt;/p&gt;&lt;/cmgt:text&gt;"), report);
        assertFalse(report.contains("hr"));
        assertFalse(Files.exists(dir.resolve("page.jsp.bak")));
    }

    @Test
    void generateNumbersAfterTheHighestIdAndWritesTheBundleInOrder() throws Exception {
        String page = "<cmgt:text id='*'>First</cmgt:text>\n<cmgt:text id='old_4'>Old</cmgt:text>\n"
                + "<%= cmgtText(\"*\", \"Call text\") %>\n<%= cmgtTextBundle(\"*\", \"Bundled\") %>\n"
                + "<%= cmgtTextBundle(\"*\", \"Elsewhere\", \"other.Bundle\") %>\n"
                + "<cmgt:text id='*'>Second</cmgt:text>\n";
        // Numbering starts above the highest id already there (old_4, so 5): the tags first in
        // page order get 5 and 6, then the calls 7 and 8. The package goes in front of the bundle
        // name, the blank after each comma in a call is dropped, and a call that names its own
        // bundle keeps '*'.
        String marked = run(page, "-generate", "-package:com.x");
        String tag = "' bundle='com.x." + bundle() + "'>";
        assertEquals("<cmgt:text id='" + id(5) + tag + "First</cmgt:text>\n<cmgt:text id='old_4'>Old</cmgt:text>\n"
                + "<%= cmgtText(\"" + id(7) + "\",\"Call text\") %>\n"
                + "<%= cmgtTextBundle(\"" + id(8) + "\",\"Bundled\",\"com.x." + bundle() + "\") %>\n"
                + "<%= cmgtTextBundle(\"*\",\"Elsewhere\",\"other.Bundle\") %>\n"
                + "<cmgt:text id='" + id(6) + tag + "Second</cmgt:text>\n", marked);
        Path properties = dir.resolve("pageResources.properties");
        List<String> entries = Files.readAllLines(properties).stream().filter(l -> !l.startsWith("#"))
                .collect(Collectors.toList());
        // Without its comment lines the bundle holds the entries sorted by id.
        assertEquals(List.of(id(5) + "=First", id(6) + "=Second", id(7) + "=Call text", id(8) + "=Bundled"), entries);

        // The options from the first run are still set, yet with no '*' left a second run changes
        // neither the page nor the bundle.
        assertEquals(marked, run(marked));
        assertEquals(entries, Files.readAllLines(properties).stream().filter(l -> !l.startsWith("#"))
                .collect(Collectors.toList()));
    }

    @Test
    void outputAndLocalePlaceTheBundleUnderThePagesFolders() throws Exception {
        Path out = dir.resolve("out");
        run("<cmgt:text id='*'>Hi</cmgt:text>", "-generate", "-output:" + out, "-locale:fr");
        // -output puts the bundle under the output folder followed by the page's folder, and
        // -locale adds _fr to its name.
        assertEquals("Hi", load(new File(out.toFile(), dir + "/pageResources_fr.properties").toPath()).get(id(0)));
        assertFalse(Files.exists(dir.resolve("pageResources.properties")));
        // Nothing may be written under the page folder's path taken relative to the working
        // folder.
        assertFalse(new File(".", dir.toString()).exists());
    }

    @Test
    void generateKeepsTheOtherEntriesOfTheLocaleOrOutputBundle() throws Exception {
        Path locale = dir.resolve("pageResources_fr.properties");
        Files.writeString(locale, "extra=Merci\n");
        // An existing entry that no page mentions survives the rewrite of the locale bundle.
        run("<cmgt:text id='*'>Hi</cmgt:text>", "-generate", "-locale:fr");
        assertEquals("Merci", load(locale).get("extra"));

        // Options persist across run calls within a test, so the locale is cleared here before the
        // -output run.
        JspResourcer.m_locale = "";
        Path out = new File(dir.resolve("out").toFile(), dir + "/pageResources.properties").toPath();
        Files.createDirectories(out.getParent());
        Files.writeString(out, "extra=Danke\n");
        run("<cmgt:text id='*'>Hi</cmgt:text>", "-generate", "-output:" + dir.resolve("out"));
        assertEquals("Danke", load(out).get("extra"));
        assertEquals("Hi", load(out).get(id(0)));
    }

    @Test
    void pigLatinTranslatesTheWordsAndKeepsTheMarkup() throws Exception {
        run("<cmgt:text id='*'>Hello <b>items</b> &amp; {0} shop</cmgt:text>", "-generate", "-piglatin");
        // "Hello" moves its leading H behind and adds "ay", giving "elloHay"; "items" starts with
        // a vowel and gets "way"; "shop" gives "opshay"; the tag, the entity and {0} are copied
        // unchanged.
        assertEquals("elloHay <b>itemsway</b> &amp; {0} opshay",
                load(dir.resolve("pageResources.properties")).get(id(0)));
        // The JSP expression is kept whole despite its '>', a lone '&' is not an entity, and
        // "Rhythm" has no vowel from the list, so the whole word moves: "" + "Rhythm" + "ay".
        assertEquals("<%= a > b %> omTay & erryJay, Rhythmay 2",
                PigLatinTranslator.translate("<%= a > b %> Tom & Jerry, Rhythm 2"));
    }

    @Test
    void debuggingLeavesThePageAndPutsTheChangesInTheBak() throws Exception {
        // With -debugging the page keeps its text and the .bak file gets what would have been
        // written.
        assertEquals("<p>Hi</p>\n", run("<p>Hi</p>\n", "-mark", "-debugging"));
        assertEquals("<cmgt:text id='*'><p>Hi</p></cmgt:text>\n", Files.readString(dir.resolve("page.jsp.bak")));
    }

    @Test
    void responseFileAndFileListPagesAreProcessedPastAMissingOne() throws Exception {
        Path a = dir.resolve("a.jsp");
        Path b = dir.resolve("b.jsp");
        Path missing = dir.resolve("missing.jsp");
        Files.writeString(a, "<p>Alpha</p>");
        Files.writeString(b, "<p>Beta</p>");
        // The response file names the missing page first, so the run has to go on past its failure
        // to reach a.jsp.
        Files.writeString(dir.resolve("arf"), missing + "\n" + a + "\n");
        assertFalse(JspResourcer.processArguments("-mark"));
        String said = printed(() -> JspResourcer.processResponseFile(dir.resolve("arf").toString()));
        assertTrue(said.contains("Unknown error processing file " + missing), said);
        assertEquals("<cmgt:text id='*'><p>Alpha</p></cmgt:text>", Files.readString(a));

        // -filelist splits its value at the path separator into m_fileList, keeping the given
        // order.
        assertFalse(JspResourcer.processArguments("-filelist:" + b + File.pathSeparator + a));
        assertEquals(List.of(b.toString(), a.toString()), JspResourcer.m_fileList);
        for (Object name : JspResourcer.m_fileList) {
            new JspResourcer().processFile((String) name);
        }
        assertEquals("<cmgt:text id='*'><p>Beta</p></cmgt:text>", Files.readString(b));
    }

    @Test
    void anUnknownOptionPrintsTheUsage() throws Exception {
        // An unknown option makes processArguments return true and print the usage.
        assertTrue(printed(() -> assertTrue(JspResourcer.processArguments("-bogus")))
                .startsWith("Usage: java -jar JspResourcer.jar"));
    }

    @Test
    void aCallWithTooManyArgumentsIsReported() throws Exception {
        // A cmgtText call with five arguments is reported on System.out as badly formed.
        String said = printed(() -> run("<%= cmgtText(\"*\", \"a\", b, \"c\", d) %>", "-generate"));
        assertTrue(said.contains("JspResourcer: Badly formed call to cmgtText[Bundle] function"), said);
    }
}
