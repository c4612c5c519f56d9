/*
 * Robolectric tests for the bookmark list and the store search. setUp starts the store server and
 * runs AsyncTask work inline, so a download started by a tap can finish inside the test. The first
 * test opens book 1027 through ReaderTesting, bookmarks its second page, and checks both the row
 * text and the reader intent a tap starts. The others search by title, check that a tap fetches
 * and opens the match, check that the updated store adds a book, and check the empty message.
 */
package com.sylanix.apps.tamil;

import static com.sylanix.apps.tamil.ReaderTesting.idle;
import static com.sylanix.apps.tamil.ReaderTesting.openBook;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanix.apps.tamil.data.BookData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookListsTest {

    @Before
    public void setUp() throws Exception {
        StoreStandIn.start();
        // Runs AsyncTask background work on the calling thread; idle() then lets the posted
        // results run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aBookmarkIsListedAndOpensTheReaderThere() {
        ReaderActivity reader = openBook(1027, null);
        reader.findViewById(R.id.btn_menu_navigation_bookmark).performClick();
        assertEquals(BookmarksActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // Built before any bookmark exists, so the list is empty and its empty view is visible.
        BookmarksActivity empty = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_empty_list).getVisibility());

        // The bookmark is taken after one page turn, which is why the row says "Page 2" and the
        // intent carries PAGE_ID 1.
        reader.postMoveNextPage();
        reader.findViewById(R.id.btn_menu_bookmark).performClick();
        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        ListView list = bookmarks.findViewById(R.id.list_books);
        assertEquals(1, list.getCount());
        View item = list.getAdapter().getView(0, null, list);
        // The row joins section title and chapter title with " - " and appends the one-based page.
        assertEquals("முதல் பகுதி - ஆற்றங்கரை (Page 2)", ((TextView) item.findViewById(android.R.id.text1)).getText());

        list.performItemClick(item, 0, 0);
        Intent intent = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1027, intent.getIntExtra("BOOK_ID", -1));
        assertEquals(1, intent.getIntExtra("PAGE_ID", -1));
    }

    @Test
    public void searchListsTheMatchingBookAndATapFetchesIt() {
        // Book 1101 is neither on the shelf nor local, so the tap below starts a download.
        SearchActivity search = search("கடலோரக்");
        ListView list = search.findViewById(R.id.list_books);
        assertEquals(1, list.getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("கடலோரக் கவிதைகள்", ((TextView) item.findViewById(android.R.id.text1)).getText());

        list.performItemClick(item, 0, 0);
        // Runs the posted download completion, whose recursive openBook then finds the files and
        // starts the reader.
        idle();
        Intent reader = shadowOf(search).getNextStartedActivity();
        assertEquals(1101, reader.getIntExtra("BOOK_ID", -1));

        // after the store update, its new book is found too
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ListView updated = search("மலைப்").findViewById(R.id.list_books);
        assertEquals(1, updated.getCount());
        // Checked by id, since id 1103 exists only in the updated store.
        assertEquals(1103, ((BookData) updated.getItemAtPosition(0)).id);
    }

    @Test
    public void searchWithoutAMatchSaysSo() {
        // A keyword that matches no title leaves the adapter empty, so the ListView shows
        // txt_empty_list with SearchActivity's message.
        SearchActivity search = search("zzzzz");
        assertEquals(0, ((ListView) search.findViewById(R.id.list_books)).getCount());
        TextView empty = search.findViewById(R.id.txt_empty_list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("தேடலுக்கு ஏற்ற புத்தகங்கள் இல்லை.", empty.getText());
    }

    /**
     * Passes the keyword under "KEYWORD", the extra that SearchActivity reads.
     */
    private static SearchActivity search(String keyword) {
        Intent intent = new Intent().putExtra("KEYWORD", keyword);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }
}
