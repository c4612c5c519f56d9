/*
 * Shows the store books that ReaderApplication.searchStoreData returns for the KEYWORD intent
 * extra, with a message when nothing matches. Rows come from CategoryFragment.bookListAdapter, so
 * they look like a store tab. A tap passes the tapped book to CategoryFragment.openBook, which
 * resumes it from the shelf, opens it locally or downloads it first.
 */
package com.sylanix.apps.tamil;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.view.CategoryFragment;

import java.util.List;

/**
 * The books of the store that match the KEYWORD extra; a tap acts as in a store tab.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_book_list);
        ReaderApplication application = (ReaderApplication) getApplication();
        // The result is final so the click listener can index it; position in the list equals
        // position in this list because no header is added.
        final List<BookData> books = application.searchStoreData(this, getIntent().getStringExtra("KEYWORD"));

        ListView listView = (ListView) findViewById(R.id.list_books);
        TextView emptyView = (TextView) findViewById(R.id.txt_empty_list);
        emptyView.setText("தேடலுக்கு ஏற்ற புத்தகங்கள் இல்லை.");
        listView.setEmptyView(emptyView);
        listView.setAdapter(CategoryFragment.bookListAdapter(this, books));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryFragment.openBook(SearchActivity.this, books.get(position));
            }
        });
    }
}
