/*
 * Parses one saved place into fields; the two saved formats are told apart only by how many fields
 * the split yields.
 */
package com.sylanix.apps.tamil.data;

/**
 * One "~~" piece of APP_PREF_BOOKMARKS
 * (bookId~sectionId~sectionTitle~chapterId~chapterTitle~pageId~background~fontSize~fontFace~orientation~content)
 * or of APP_PREF_ALL_READS (bookId~section~chapter~page~background~fontSize~fontFace~orientation).
 */
public class BookmarkData {
    public int bookId;
    public int sectionId;
    public String sectionTitle = "";
    public int chapterId;
    public String chapterTitle = "";
    public int pageId;
    public int background;
    public int fontSize;
    public int fontFace;
    /**
     * Parsed by Boolean.parseBoolean, so any text other than "true" in any case gives false.
     */
    public boolean orientation;
    public String content = "";

    public void setData(String value) {
        // The saved lines come last and may hold a "~" themselves.
        String[] fields = value.split("~", 11);
        int i = 0;
        bookId = Integer.parseInt(fields[i++]);
        sectionId = Integer.parseInt(fields[i++]);
        // Eleven fields mean a bookmark; an eight-field read entry skips both titles and content,
        // which keep their "" defaults. Example: "1027~1~2~1~0~18~0~false" splits into 8 fields,
        // so chapterId is 2 from fields[2] and pageId is 1 from fields[3].
        boolean isBookmark = fields.length == 11;
        if (isBookmark) {
            sectionTitle = fields[i++];
        }
        chapterId = Integer.parseInt(fields[i++]);
        if (isBookmark) {
            chapterTitle = fields[i++];
        }
        pageId = Integer.parseInt(fields[i++]);
        background = Integer.parseInt(fields[i++]);
        fontSize = Integer.parseInt(fields[i++]);
        fontFace = Integer.parseInt(fields[i++]);
        orientation = Boolean.parseBoolean(fields[i++]);
        if (isBookmark) {
            content = fields[i];
        }
    }
}
