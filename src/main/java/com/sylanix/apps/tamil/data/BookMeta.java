/*
 * A book's id, title, a pictures flag and its sections, each a SectionMeta.
 */
package com.sylanix.apps.tamil.data;

public class BookMeta {
    public int id;
    public String title;
    public boolean hasImages;
    public SectionMeta[] sections;
}
