/*
 * Checks that StringReplacer replaces %name% placeholders with the values of a vAssociationSet,
 * both in a file written out to another path and in a single string.
 */
package com.selnolia.tools.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StringReplacerTest {

    @Test
    void placeholdersOfAFileAndOfALineAreReplaced(@TempDir Path dir) throws Exception {
        vAssociationSet props = new vAssociationSet();
        props.insert(new vValue("name", "Ada"));
        props.insert(new vValue("item", "book"));
        Path in = dir.resolve("in.txt");
        Path out = dir.resolve("out.txt");
        // Placeholders repeat within a line and sit right before other letters, so "%item%s" must
        // become "books".
        Files.writeString(in, "Dear %name%,\n%item%s for %name% and %name%\n");

        StringReplacer replacer = new StringReplacer(in.toString());
        replacer.replaceStrings(props);
        replacer.updateFile(out.toString());
        assertEquals(List.of("Dear Ada,", "books for Ada and Ada"), Files.readAllLines(out));
        // A placeholder with no property of that name is left as it is.
        assertEquals("Ada's %unknown% book", new StringReplacer().ProcessString(props, "%name%'s %unknown% %item%"));
    }
}
