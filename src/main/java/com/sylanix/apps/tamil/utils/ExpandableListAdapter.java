/*
 * Backs the reader's chapter drawer. Sections are the groups, and the chapters map, keyed by
 * zero-based group position, supplies each group's children. The current place is held as a
 * one-based sectionId and chapterId. getChildView compares these with the zero-based positions
 * plus one to bold and shade the current chapter. The setters only store the new place, so the
 * owner must notify the adapter before visible rows change.
 */
package com.sylanix.apps.tamil.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * The drawer's sections and their chapters; the chapter being read is marked.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> sections;
    /**
     * Needs a list for every group position from 0 to sections.size() - 1; a missing key makes get
     * return null, and getChildrenCount then fails on size().
     */
    private HashMap<Integer, List<String>> chapters;
    private int sectionId;
    private int chapterId;

    public ExpandableListAdapter(Context context, List<String> sections,
                                 HashMap<Integer, List<String>> chapters, int sectionId, int chapterId) {
        this.context = context;
        this.sections = sections;
        this.chapters = chapters;
        this.sectionId = sectionId;
        this.chapterId = chapterId;
    }

    /** 1-based, as ReaderActivity counts sections. */
    public void setSectionIndex(int sectionId) {
        this.sectionId = sectionId;
    }

    /** 1-based, as ReaderActivity counts chapters. */
    public void setChapterIndex(int chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return chapters.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = inflate(android.R.layout.simple_expandable_list_item_1, convertView, parent);
        view.setText((String) getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        TextView view = inflate(android.R.layout.simple_list_item_1, convertView, parent);
        view.setText((String) getChild(groupPosition, childPosition));
        // Example: sectionId 2 and chapterId 3 mark group position 1, child position 2.
        boolean isCurrent = groupPosition + 1 == sectionId && childPosition + 1 == chapterId;
        // Both the typeface and the background are reset on every call, because a recycled
        // convertView may be a row that was the current one.
        view.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
        view.setBackgroundColor(isCurrent ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The cast assumes any recycled view came from one of the two platform layouts used here,
     * whose root is a TextView.
     */
    private TextView inflate(int layout, View convertView, ViewGroup parent) {
        if (convertView != null) {
            return (TextView) convertView;
        }
        return (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
    }
}
