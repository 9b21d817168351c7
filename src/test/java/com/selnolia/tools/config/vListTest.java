/*
 * Tests the cursor-based inserts and removes of vList and the ordering and lookup of vSortedList.
 * names reads the list's data field directly, so checking the order never moves the cursor that
 * the other asserts depend on.
 */
package com.selnolia.tools.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class vListTest {

    /** The names in list order, read without moving the cursor. */
    private static String names(vList list) {
        StringBuilder names = new StringBuilder();
        for (Object element : list.data) {
            names.append(((vObject) element).Name());
        }
        return names.toString();
    }

    @Test
    void cursorInsertsAndRemoves() {
        vList list = new vList();
        list.insertAfter(new vObject("a"));
        list.insertAfter(new vObject("c"));
        // insertAfter puts the new element behind the current one and makes it current.
        assertEquals("c", list.current().Name());
        list.first();
        list.insertAfter(new vObject("b"));
        // insert puts the element before the current one (b) and makes it current; an index past
        // the end appends.
        list.insert(new vObject("x"));
        assertEquals("x", list.current().Name());
        list.insert(new vObject("z"), 99);
        assertEquals("axbcz", names(list));

        // Removing the last element leaves c as current and at the tail; remove(1) then drops x by
        // its index.
        list.remove();
        assertEquals("c", list.current().Name());
        assertTrue(list.atTail());
        list.remove(1);
        assertEquals("abc", names(list));
        assertEquals("c", list.next().Name());
        // Past the last element next gives null.
        assertNull(list.next());

        list.clear();
        // After clear, insert and insertAfter still work on the empty list.
        list.insert(new vObject("n"));
        list.insertAfter(new vObject("o"));
        assertEquals("no", names(list));
    }

    @Test
    void sortedInsertKeepsOrderAndFindGivesTheFirstOfEqualNames() throws Exception {
        vSortedList list = new vSortedList();
        for (String name : new String[] { "m", "c", "x", "c", "a", "c" }) {
            // Each value records the insertion count, so the three c's hold c1, c3 and c5.
            list.insert(new vValue(name, name + list.count()));
        }
        assertEquals("acccmx", names(list));
        // find gives c1, the earliest inserted c, so equal names keep their insertion order.
        assertEquals("c1", ((vValue) list.find("c")).getString());
        assertNull(list.find("d"));

        // Even insertAfter puts b into its sorted place, and the copy constructor keeps the order.
        list.insertAfter(new vObject("b"));
        assertEquals("abcccmx", names(list));
        assertEquals("abcccmx", names(new vSortedList(list)));
    }
}
