/*
 * Drives LaunchActivity under Robolectric against the store server that StoreStandIn starts. It
 * checks the home tabs, the store update check, book download and opening, the rate prompt,
 * search, exit, the menu, and the extras that open bookmarks, the store or the last read page.
 * setUp points the HTTP proxy at that server and runs AsyncTask work inline, so each start plus
 * idle() has finished its network work before the assertions run. The preferences file and the
 * app's files directory carry state from one start to the next within a test, which the update and
 * rate tests rely on.
 */
package com.sylanix.apps.tamil;

import static com.sylanix.apps.tamil.ReaderTesting.drawn;
import static com.sylanix.apps.tamil.ReaderTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.utils.IZipFileDownloader;
import com.sylanix.apps.tamil.utils.ZipFileDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest {
    /**
     * The tests read bookData from this application to see which book a tap or an extra selected
     * before the reader starts.
     */
    private final ReaderApplication application = (ReaderApplication) RuntimeEnvironment.getApplication();
    /**
     * Tests seed shelf and last-read entries into this file before a start; the activity's
     * behaviour in those tests depends on what is written here.
     */
    private final SharedPreferences prefs = application.getSharedPreferences("sylanix.Annadurai.stories", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // Reuses one server for the JVM and resets http.proxyPort to it. That reset matters after
        // updateCheckFetchesANewerStoreAndShowsIt has pointed the port at its own socket.
        StoreStandIn.start();
        // Background work now runs on the calling thread inside execute(), so only the
        // onPostExecute posted to the main looper is left for idle() to run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void startShowsShelfCategoriesAndApps() {
        LaunchActivity home = start(null).get();
        assertEquals("முகப்பு", ((Toolbar) home.findViewById(R.id.app_toolbar)).getTitle());
        // the start has fetched the stand-in's newer store, with its category பயணங்கள்
        assertEquals("[தங்கள் லைப்ரரி, சிறுகதைகள், கவிதைகள், பயணங்கள், எமது பிற செயலிகள்]", titles(home));
        // With nothing read yet, the shelf tab's first row is book 1027, which the app holds
        // without any download.
        assertEquals(1027, ((BookData) tab(home, 0).getItemAtPosition(0)).id);
    }

    @Test
    public void updateCheckFetchesANewerStoreAndShowsIt() throws Exception {
        File storeJson = new File(application.getFilesDir(), "store.json");
        // Seeds a version 1 store with a single category, so the five tabs that follow can only
        // come from fetching the server's newer store.
        Files.write(storeJson.toPath(), ("{\"version\": 1, \"Books\": [], \"Promotions\": [],"
                + " \"Categories\": [{\"name\": \"கவிதைகள்\", \"desc\": \"\", \"book_ids\": []}]}").getBytes(StandardCharsets.UTF_8));
        LaunchActivity home = start(null).get();
        // The local file has been overwritten with the fetched version 2.
        assertTrue(read(storeJson).contains("\"version\": 2"));
        assertEquals(5, pager(home).getAdapter().getCount());
        // the tab shown before the update now lists the new store's category
        assertEquals(1102, ((BookData) tab(home, 1).getItemAtPosition(1)).id);

        // The version stays 2 but the file gains a trailing space; if the next start rewrote the
        // file, that space would be gone.
        Files.write(storeJson.toPath(), " ".getBytes(), StandardOpenOption.APPEND);
        home = start(null).get();
        assertTrue(titles(home).contains("பயணங்கள்"));
        assertTrue("the same version is not fetched again",
                read(storeJson).endsWith(" "));

        // A loopback socket on a free port, with a backlog of 50, takes over as the proxy for one
        // start.
        try (ServerSocket store = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Every plain HTTP request the app makes, the version check included, now reaches this
            // socket instead of the store server.
            System.setProperty("http.proxyPort", String.valueOf(store.getLocalPort()));
            answerVersion3ThenBreakOff(store);
            start(null);
        } finally {
            // The socket is already closed when this runs, which ends the answering thread's loop;
            // the proxy goes back to the store server for later tests.
            StoreStandIn.start();
        }
        // Version 3 was offered but its body stopped partway, so the file must still be the one
        // ending in the appended space.
        assertTrue("a download that breaks off keeps the local copy",
                read(storeJson).endsWith(" "));
    }

    @Test
    public void anArchiveThatCannotBeUnpackedReportsOnlyTheFailure() throws Exception {
        // a file stands where the book's folder goes
        new File(application.getFilesDir(), "1102").createNewFile();
        // Records callbacks in order, so a failed unpack that also reported completion would show
        // up as two entries.
        List<String> calls = new ArrayList<>();
        new ZipFileDownloader(application, "1102.zip", 2000, "1102", new ProgressDialog(application),
                new IZipFileDownloader() {
                    @Override
                    public void zipFileDownloadCompleted() {
                        calls.add("completed");
                    }

                    @Override
                    public void zipFileFailed() {
                        calls.add("failed");
                    }
                }).execute("http://store.example/store/books/1102.zip");
        // Runs the onPostExecute that the inline executor posted to the main looper, which is
        // where the callback is made.
        idle();
        // Exactly one callback, and it is the failure.
        assertEquals(Arrays.asList("failed"), calls);
    }

    @Test
    public void aTapDownloadsANewBookOpensItAndShelvesIt() {
        // The controller is kept so home can be paused and resumed after the reader has run.
        ActivityController<LaunchActivity> home = start(null);
        // the category's desc stands above its books
        tab(home.get(), 1).performItemClick(null, 1, 0);
        // Lets the download and unpacking finish and the reader start that follows them.
        idle();
        // The archive was unpacked into a folder named after the book id.
        assertTrue(new File(application.getFilesDir(), "1102/section1.bml").exists());
        Intent reader = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(1102, reader.getIntExtra("BOOK_ID", -1));
        assertEquals(1102, application.bookData.id);

        // The reader is opened and home is then paused and resumed. After that the shelf tab holds
        // two rows, with the new book second.
        Robolectric.buildActivity(ReaderActivity.class, reader).setup();
        idle();
        home.pause().resume();
        idle();
        assertEquals(5, pager(home.get()).getAdapter().getCount());
        ListView shelf = tab(home.get(), 0);
        assertEquals(2, shelf.getChildCount());
        assertEquals("நெல்வயல் நினைவுகள்", ((TextView) shelf.getChildAt(1).findViewById(android.R.id.text1)).getText());
    }

    @Test
    public void aShelfBookOpensAtItsKeptPlace() {
        // A shelf entry in the tilde form that BookmarkDataTest parses: book 1027, section 2,
        // chapter 1, page 1, then 0, font size 2, font face 0 and false.
        prefs.edit().putString("APP_PREF_ALL_READS", "1027~2~1~1~0~2~0~false").commit();
        LaunchActivity home = start(null).get();
        // Taps the first shelf row, the book just seeded.
        tab(home, 0).performItemClick(null, 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(1027, application.bookData.id);

        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        idle();
        assertEquals("மழைக்காலம்", drawn(reader).get(0));
        // The kept page 1 is drawn as Page 2, so page ids count from zero.
        assertTrue(drawn(reader).get(1).startsWith("Page 2 of"));
    }

    @Test
    public void ratePromptOnTheThirdStartUntilRefused() {
        start(null);
        start(null);
        assertNull(rateDialogButton(R.id.btn_dialog_not_interested));
        start(null);
        rateDialogButton(R.id.btn_dialog_not_interested).performClick();
        // Forgets the dialog just dismissed, so later checks can only find dialogs shown
        // afterwards.
        ShadowAlertDialog.reset();
        start(null);
        start(null);
        start(null);
        assertNull(rateDialogButton(R.id.btn_dialog_not_interested));
    }

    @Test
    public void searchRefusesATermUnderFourLetters() {
        LaunchActivity home = start(null).get();
        // Three letters are refused with an error dialog, and no activity is started.
        search(home, "abc");
        assertEquals("தேடல் சரியில்லை", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A longer term passes and reaches SearchActivity unchanged as KEYWORD.
        search(home, "கடலோரக்");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("கடலோரக்", intent.getStringExtra("KEYWORD"));
    }

    @Test
    public void backAsksBeforeExiting() {
        LaunchActivity home = start(null).get();
        // The first back press only opens the exit dialog; "no" keeps the activity and "yes"
        // finishes it.
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exit_no_button).performClick();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exit_yes_button).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuOpensBookmarksAndTellsWhenNothingWasRead() {
        LaunchActivity home = start(null).get();
        shadowOf(home).clickMenuItem(R.id.action_last_read);
        // With no last-read values stored, this menu item shows a dialog instead of opening the
        // reader.
        assertEquals("No last read page", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(home).clickMenuItem(R.id.action_bookmark);
        assertEquals(BookmarksActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeExtrasOpenBookmarksTheStoreOrTheLastReadPage() {
        // Each start builds a fresh activity whose intent carries one extra.
        LaunchActivity home = start(new Intent().putExtra("book_marks", "book_marks")).get();
        assertEquals(BookmarksActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home = start(new Intent().putExtra("open_store", "open_store")).get();
        // open_store selects the pager's second page.
        assertEquals(1, pager(home).getCurrentItem());

        // These stored values come back as the reader intent's SECTION_ID, CHAPTER_ID and PAGE_ID,
        // and the book id is set on the application.
        prefs.edit().putInt("book", 1027).putInt("section", 2).putInt("chapter", 2).putInt("page", 1).commit();
        home = start(new Intent().putExtra("last_read", "last_read")).get();
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getIntExtra("SECTION_ID", -1));
        assertEquals(2, reader.getIntExtra("CHAPTER_ID", -1));
        assertEquals(1, reader.getIntExtra("PAGE_ID", -1));
        assertEquals(1027, application.bookData.id);
    }

    private static ActivityController<LaunchActivity> start(Intent intent) {
        // setup() takes the activity through create, start and resume to visible; idle() then
        // drains anything those steps posted.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static String read(File file) throws IOException {
        // Decoded as UTF-8 because the store JSON holds Tamil text.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static ViewPager pager(LaunchActivity home) {
        return home.findViewById(R.id.view_pager_store);
    }

    private static String titles(LaunchActivity home) {
        // Builds "[a, b, c]" in the same form as List.toString, so it can be compared with a
        // single literal.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager(home).getAdapter().getCount(); i++) {
            titles.append(i == 0 ? "[" : ", ").append(pager(home).getAdapter().getPageTitle(i));
        }
        return titles.append("]").toString();
    }

    /** The list of the tab at this position, shown. */
    private static ListView tab(LaunchActivity home, int position) {
        // Selecting the page and idling lets the pager create that fragment's view.
        // instantiateItem is then expected to hand back that same fragment, whose root view is the
        // list.
        pager(home).setCurrentItem(position);
        idle();
        return (ListView) ((Fragment) pager(home).getAdapter().instantiateItem(pager(home), position)).getView();
    }

    /** A store host that answers version 3, then breaks off the download of the store. */
    private static void answerVersion3ThenBreakOff(ServerSocket store) {
        // Loops until the socket is closed: accept() then throws, the catch swallows it, and the
        // loop test ends the thread.
        new Thread(() -> {
            while (!store.isClosed()) {
                try (Socket socket = store.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String requestLine = request.readLine();
                    // Skips the headers up to the blank line, so the response is written only
                    // after the whole request has been read.
                    while (!request.readLine().isEmpty()) {
                    }
                    // The version file gets a complete two-byte body holding 3. Any other request
                    // gets a chunked reply whose single chunk of 0xf = 15 bytes is the start of a
                    // JSON object with no closing chunk. The connection then closes mid-body.
                    socket.getOutputStream().write((requestLine.contains("book_store_version.txt")
                            ? "HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n3\n"
                            : "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nf\r\n{\"version\": 3,\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }
        }).start();
    }

    private static android.view.View rateDialogButton(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was shown, when the latest one is dismissed, or when it has
        // no view with this id.
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    private static void search(LaunchActivity home, String term) {
        // Opens the search dialog, types the term, presses the positive button, then idles so any
        // follow-up posted to the main looper runs.
        shadowOf(home).clickMenuItem(R.id.action_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_txt_search_term)).setText(term);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
