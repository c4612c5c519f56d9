/*
 * One section of a book: its id, title and chapters as strings.
 */
package com.sylanix.apps.tamil.data;

public class SectionMeta {
    public int id;
    public String title;
    public String[] chapters;
}
