/*
 * A chapter's pages in reading order; getPages returns the live list, so callers add pages to it
 * directly.
 */
package com.sylanix.apps.tamil.reader.data;

import java.util.ArrayList;
import java.util.List;

public class ChapterVO {
    private List<PageVO> pages = new ArrayList<>();

    public List<PageVO> getPages() {
        return pages;
    }
}
