/*
 * Checks BookmarkData.setData on both tilde forms. One is an eleven-field bookmark whose last
 * field keeps any further tildes as content. The other is an eight-field shelf entry that leaves
 * content empty.
 */
package com.sylanix.apps.tamil.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BookmarkDataTest {

    @Test
    public void readsBookmarksAndShelfEntries() {
        BookmarkData bookmark = new BookmarkData();
        // Content begins after the tenth tilde, so the " ~ " inside it stays part of the text.
        bookmark.setData("1101~2~Waves~3~Boats~4~5~1~2~true~a line ~ with a tilde");
        assertEquals(1101, bookmark.bookId);
        assertEquals("Waves", bookmark.sectionTitle);
        assertEquals(3, bookmark.chapterId);
        assertEquals("Boats", bookmark.chapterTitle);
        assertEquals(4, bookmark.pageId);
        assertEquals(5, bookmark.background);
        assertEquals(1, bookmark.fontSize);
        assertEquals(2, bookmark.fontFace);
        assertTrue(bookmark.orientation);
        assertEquals("a line ~ with a tilde", bookmark.content);

        BookmarkData shelf = new BookmarkData();
        shelf.setData("1027~1~2~3~0~4~1~false");
        assertEquals(1027, shelf.bookId);
        assertEquals(1, shelf.sectionId);
        assertEquals(2, shelf.chapterId);
        assertEquals(3, shelf.pageId);
        assertEquals(4, shelf.fontSize);
        assertEquals(1, shelf.fontFace);
        assertEquals("", shelf.content);
    }
}
