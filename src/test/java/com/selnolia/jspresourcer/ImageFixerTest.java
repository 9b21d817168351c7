/*
 * Checks ImageFixer, which compares the width and height attributes of img tags with the real
 * sizes of the images in a folder and then fixes, removes or only reports them. Before each test
 * the static options and image list are reset and a 40x30 GIF and a 17x9 PNG are written; fixPage
 * then passes the options through processArguments as main does, calls loadImages and processFile
 * on page.jsp, and reads the page back. The options and the loaded images live in static fields,
 * so that order matters and anything not reset carries over from one call to the next.
 */
package com.selnolia.jspresourcer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs a display (xvfb-run) for the AWT image loading. */
class ImageFixerTest {

    /**
     * The logo tag has wrong sizes in mixed quotes and case, the second tag has wrong sizes and "
     * />", the third has the right sizes unquoted and an absolute src, and the fourth has no
     * sizes.
     */
    static final String PAGE = "<img src=\"img/logo.gif\" WIDTH=\"10\" height='5' alt=\"x\">\n"
            + "<img src=\"img/btn.png\" width=\"1\" height=\"1\" />\n"
            + "<IMG SRC='/img/btn.png' width=17 height=9>\n"
            + "<img src=\"img/btn.png\">\n";

    @TempDir
    Path dir;

    @BeforeEach
    void writeImages() throws Exception {
        // Without this reset, the -update flag or the images of one test would still be in force
        // in the next.
        ImageFixer.m_imagePath = null;
        ImageFixer.m_update = ImageFixer.m_report = ImageFixer.m_debugging = false;
        ImageFixer.m_imageList.clear();
        Files.createDirectory(dir.resolve("img"));
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif", dir.resolve("img/logo.gif").toFile());
        ImageIO.write(new BufferedImage(17, 9, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("img/btn.png").toFile());
    }

    /** Sets the options and fixes one page, as main does. */
    private String fix(String... options) throws Exception {
        return fixPage(PAGE, options);
    }

    private String fixPage(String text, String... options) throws Exception {
        Path page = dir.resolve("page.jsp");
        Files.writeString(page, text);
        for (String option : options) {
            // processArguments returns false for each option it accepts.
            assertFalse(ImageFixer.processArguments(option));
        }
        ImageFixer.loadImages();
        new ImageFixer().processFile(page.toString());
        return Files.readString(page);
    }

    @Test
    void updateSetsTheRealSizesInTheSameQuotes() throws Exception {
        // Each fixed value keeps its attribute's own quote and name case, " />" comes back as
        // "/>", and the tag with right sizes and the tag without sizes stay as they are.
        assertEquals("<img src=\"img/logo.gif\" WIDTH=\"40\" height='30' alt=\"x\">\n"
                + "<img src=\"img/btn.png\" width=\"17\" height=\"9\"/>\n"
                + "<IMG SRC='/img/btn.png' width=17 height=9>\n"
                + "<img src=\"img/btn.png\">\n", fix("-images:" + dir.resolve("img"), "-update"));
        assertEquals(PAGE, Files.readString(dir.resolve("page.jsp.bak")));
    }

    @Test
    void aBrokenImageIsSkippedAndADecimalSizeIsFixed() throws Exception {
        Files.writeString(dir.resolve("img/broken.gif"), "not an image");
        // The timeout guards against loading hanging on the unreadable broken.gif; the non-integer
        // width 1.5 counts as wrong and becomes 17.
        assertEquals("<img src=\"img/btn.png\" width=\"17\" height=\"9\">", assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> fixPage("<img src=\"img/btn.png\" width=\"1.5\" height=\"9\">", "-images:" + dir.resolve("img"), "-update")));
        // Only the two readable images are listed; the broken one is left out.
        assertEquals(2, ImageFixer.m_imageList.size());
    }

    @Test
    void anImageIsMeasuredWhateverItsNameAndHowOftenItIsRead() throws Exception {
        // The pid keeps the file name apart from that of any other run in the same working folder;
        // a relative name comes back from getName with a leading "/".
        Path own = Path.of("ImageFixerTest-" + ProcessHandle.current().pid() + ".png");
        Files.copy(dir.resolve("img/btn.png"), own);
        try {
            // Two rounds show that reading the same image again gives the same size.
            for (int i = 0; i < 2; i++) {
                ImageReference image = new ImageReference(own.toString());
                assertEquals("/" + own, image.getName());
                assertEquals(17, image.getWidth());
                assertEquals(9, image.getHeight());
            }
            // No AWT Frame may still be displayable once the images have been measured.
            assertTrue(Arrays.stream(Frame.getFrames()).noneMatch(Frame::isDisplayable));
        } finally {
            Files.delete(own);
        }
    }

    @Test
    void aPageThatCannotBeReadWholeIsLeftAlone() throws Exception {
        // The page ends in an unclosed quoted attribute, so processFile must write nothing and
        // make no backup.
        String page = PAGE + "<cic:foo a=\"x\n";
        assertEquals(page, fixPage(page, "-images:" + dir.resolve("img"), "-update"));
        assertFalse(Files.exists(dir.resolve("page.jsp.bak")));
    }

    @Test
    void withoutUpdateWrongSizesAreRemoved() throws Exception {
        // Without -update, wrong width and height attributes are removed instead of corrected;
        // right ones stay.
        assertEquals("<img src=\"img/logo.gif\" alt=\"x\">\n"
                + "<img src=\"img/btn.png\"/>\n"
                + "<IMG SRC='/img/btn.png' width=17 height=9>\n"
                + "<img src=\"img/btn.png\">\n", fix("-images:" + dir.resolve("img")));
    }

    @Test
    void reportAndDebuggingLeaveThePageAlone() throws Exception {
        assertEquals(PAGE, fix("-images:" + dir.resolve("img"), "-update", "-report"));
        assertFalse(Files.exists(dir.resolve("page.jsp.bak")));

        // m_report is cleared by hand because both calls to fix run in one test; -images and
        // -update from the first call are still set for the second. With -debugging the page stays
        // as it was, and the .bak file holds the corrected text instead.
        ImageFixer.m_report = false;
        assertEquals(PAGE, fix("-debugging"));
        assertTrue(Files.readString(dir.resolve("page.jsp.bak")).startsWith("<img src=\"img/logo.gif\" WIDTH=\"40\""));
    }

    @Test
    void withoutAnImagesFolderItSaysSo() throws Exception {
        // Run in its own JVM without -images, the program prints the error and the usage and still
        // exits with status 0.
        Process p = JspResourcerTest.program(ImageFixer.class, "-update", "page.jsp").redirectErrorStream(true).start();
        String printed = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertTrue(printed.startsWith("ERROR: please specify and images directory!\nUsage:"), printed);
    }
}
