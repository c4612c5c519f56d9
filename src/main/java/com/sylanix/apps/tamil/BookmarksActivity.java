/*
 * Lists every bookmark the application holds and reopens the reader at a tapped one. onCreate
 * reads the list once from ReaderApplication.getBookmarks and shows it through an ArrayAdapter on
 * the platform's two-line row. The click listener indexes that same list, so a row and its click
 * refer to the same bookmark. A tap first sets the application's book to the bookmark's book, then
 * hands the bookmark to CategoryFragment.openReader, which builds the reader intent.
 */
package com.sylanix.apps.tamil;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.view.CategoryFragment;

import java.util.List;

/**
 * Every saved bookmark; a tap opens the reader there.
 */
public class BookmarksActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_book_list);
        final ReaderApplication application = (ReaderApplication) getApplication();
        final List<BookmarkData> bookmarks = application.getBookmarks();

        ListView listView = (ListView) findViewById(R.id.list_books);
        TextView emptyView = (TextView) findViewById(R.id.txt_empty_list);
        emptyView.setText("புக்மார்க்குகள் எதுவும் இல்லை.");
        // With no bookmarks the ListView hides itself and shows emptyView with this message
        // instead.
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ArrayAdapter<BookmarkData>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, bookmarks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // pageId is zero-based, so the row adds one: a bookmark with pageId 1 shows "(Page
                // 2)", as the test expects.
                BookmarkData bookmark = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(bookmark.sectionTitle
                        + " - " + bookmark.chapterTitle + " (Page " + (bookmark.pageId + 1) + ")");
                ((TextView) view.findViewById(android.R.id.text2)).setText(bookmark.content);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookmarkData bookmark = bookmarks.get(position);
                // setBookData runs before the reader starts, so the application already holds the
                // bookmark's book when ReaderActivity opens.
                application.setBookData(bookmark.bookId);
                CategoryFragment.openReader(BookmarksActivity.this, bookmark);
            }
        });
    }
}
