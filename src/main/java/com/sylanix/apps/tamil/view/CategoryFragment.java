/*
 * Builds one home-screen tab from a CategoryData that must be set before the view is created. It
 * also holds the static helpers that SearchActivity and BookmarksActivity use to list and open
 * books. openBook chooses between resuming a shelf entry, opening a local book, downloading the
 * book, and showing an offline message. After a download it calls itself again, so the same checks
 * run on the new files. openReader packs a BookmarkData's place and display settings into
 * ReaderActivity's extras.
 */
package com.sylanix.apps.tamil.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylanix.apps.tamil.AppConstants;
import com.sylanix.apps.tamil.R;
import com.sylanix.apps.tamil.ReaderActivity;
import com.sylanix.apps.tamil.ReaderApplication;
import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.data.CategoryData;
import com.sylanix.apps.tamil.utils.IZipFileDownloader;
import com.sylanix.apps.tamil.utils.ZipFileDownloader;

import java.util.List;

/**
 * A tab of the home screen: the books of one category, or the apps of the apps category.
 */
public class CategoryFragment extends Fragment {
    private CategoryData categoryData;
    private ArrayAdapter<BookData> adapter;

    /**
     * Must be called before onCreateView, which reads categoryData and its desc without null
     * checks.
     */
    public void setCategoryData(CategoryData categoryData) {
        this.categoryData = categoryData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Only a non-empty description gets a header row, added as not selectable. The header
        // shifts every book down one position.
        if (categoryData.desc.length() > 0) {
            TextView descView = new TextView(getActivity());
            descView.setPadding(24, 24, 24, 24);
            descView.setText(categoryData.desc);
            listView.addHeaderView(descView, null, false);
        }
        adapter = bookListAdapter(getActivity(), categoryData.books);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header, so with a description header,
                // position 1 is books.get(0); indexing categoryData.books by position would be off
                // by one.
                BookData book = (BookData) parent.getItemAtPosition(position);
                if (categoryData.isAppsCategory) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + book.packageName)));
                } else {
                    openBook(getActivity(), book);
                }
            }
        });
        return listView;
    }

    /**
     * The shelf gains a book while the reader is open; the list shows it on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The adapter wraps categoryData.books itself, so entries added to that list elsewhere
        // appear once notified here.
        adapter.notifyDataSetChanged();
    }

    /**
     * Lists books by title and year.
     */
    public static ArrayAdapter<BookData> bookListAdapter(Context context, List<BookData> books) {
        // ArrayAdapter keeps the given list, not a copy, so later changes to it show after
        // notifyDataSetChanged; text2 shows published, which is "" for apps.
        return new ArrayAdapter<BookData>(context, android.R.layout.simple_list_item_2,
                android.R.id.text1, books) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).title);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).published);
                return view;
            }
        };
    }

    /**
     * A book on the shelf opens where its shelf entry left it; book 1027 or a downloaded book
     * opens; any other book is downloaded into files/&lt;id&gt;/ first.
     */
    public static void openBook(final Activity activity, final BookData book) {
        final ReaderApplication application = (ReaderApplication) activity.getApplication();
        // A shelf entry wins over every other check: a book already on the shelf resumes at its
        // saved section, chapter and page, even if its files are present.
        for (BookmarkData shelfBook : application.getShelfBooks()) {
            if (shelfBook.bookId == book.id) {
                // bookData is set before each reader start, so the application holds the BookData
                // the reader was opened for.
                application.bookData = book;
                openReader(activity, shelfBook);
                return;
            }
        }
        // The local check looks for "<id>/<id>.json" under the files directory; for book 1101 that
        // is "1101/1101.json". This path passes only BOOK_ID, so the place and display extras that
        // openReader sets are absent.
        if (book.id == 1027 || application.hasLocalAssetFile(activity.getFilesDir().getAbsolutePath(),
                book.id + "/" + book.id + ".json")) {
            application.bookData = book;
            Intent intent = new Intent(activity, ReaderActivity.class);
            intent.putExtra("BOOK_ID", book.id);
            activity.startActivity(intent);
        } else if (AppConstants.isOnline(activity)) {
            // Not cancelable, so back does not close it; both callbacks dismiss it.
            final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.DialogTheme);
            progressDialog.setMessage("பதிவிறக்கம் செய்யப்படுகிறது...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            new ZipFileDownloader(activity, book.id + ".zip", book.size, String.valueOf(book.id),
                    progressDialog, new IZipFileDownloader() {
                @Override
                public void zipFileDownloadCompleted() {
                    progressDialog.dismiss();
                    // The flag is set before the recursive openBook, which runs the shelf and
                    // local-file checks again against the downloaded files.
                    application.hasBookDownloaded = true;
                    openBook(activity, book);
                }

                @Override
                public void zipFileFailed() {
                    // On failure only the dialog closes; no message is shown and nothing is
                    // retried.
                    progressDialog.dismiss();
                }
            }).execute("http://store.example/store/books/" + book.id + ".zip");
            progressDialog.show();
        } else {
            // Shown when the book is neither on the shelf nor local and there is no connection.
            Toast.makeText(activity, "தயவு செய்து தங்களது இன்டர்நெட்டை சரி பார்க்கவும்.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the reader at a kept place with the settings kept with it.
     */
    public static void openReader(Activity activity, BookmarkData place) {
        // Passes every place and setting field but the titles and content, so a shelf entry,
        // parsed without titles, opens the same way as a bookmark. These keys must match the ones
        // ReaderActivity reads.
        Intent intent = new Intent(activity, ReaderActivity.class);
        intent.putExtra("BOOK_ID", place.bookId);
        intent.putExtra("SECTION_ID", place.sectionId);
        intent.putExtra("CHAPTER_ID", place.chapterId);
        intent.putExtra("PAGE_ID", place.pageId);
        intent.putExtra("FONT_SIZE", place.fontSize);
        intent.putExtra("FONT_FACE", place.fontFace);
        intent.putExtra("BACKGROUND_ID", place.background);
        intent.putExtra("SCREEN_ORIENTATION", place.orientation);
        activity.startActivity(intent);
    }
}
