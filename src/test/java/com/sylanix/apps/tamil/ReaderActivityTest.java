/*
 * Opens books through ReaderTesting.openBook and checks ReaderActivity by what its current page
 * draws. It covers page turns across chapters and sections with toasts at both ends, the menu bar
 * toggle, the drawer, search, bookmarks and settings reset, reading tools, the picture-mode
 * background and guide dialogs, a downloaded book's picture, and orientation. Swipes and taps are
 * fed straight to activity.onTouch as down/up pairs, and an idle follows each one. In
 * drawn(activity), index 0 is the chapter title and index 1 the "Page n of m" line; turnUntil and
 * pageCount parse them.
 */
package com.sylanix.apps.tamil;

import static com.sylanix.apps.tamil.ReaderTesting.drawn;
import static com.sylanix.apps.tamil.ReaderTesting.idle;
import static com.sylanix.apps.tamil.ReaderTesting.openBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.view.ReaderPageGuideDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderActivityTest {
    /**
     * Set by each test; the touch and page helpers read it.
     */
    private ReaderActivity activity;

    @Before
    public void setUp() throws Exception {
        StoreStandIn.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void book1027OpensOnItsFirstPage() {
        activity = openBook(1027, null);
        List<String> drawn = drawn(activity);
        assertEquals("ஆற்றங்கரை", drawn.get(0));
        // The total must be a single digit from 2 to 9.
        assertTrue(drawn.get(1), drawn.get(1).matches("Page 1 of [2-9]"));
        // On a chapter's first page the title is drawn again under the heading.
        assertEquals("ஆற்றங்கரை", drawn.get(2));
        assertTrue(String.join(" ", drawn).contains("எங்கள் கிராமம்"));
    }

    @Test
    public void pagesTurnAcrossChaptersAndSectionsToBothEnds() {
        activity = openBook(1027, null);
        // A backward swipe on the first page leaves the page as it is and only shows a toast.
        swipe(false);
        assertEquals("You are at beginning of the book", ShadowToast.getTextOfLatestToast());

        // turnUntil returns the number of swipes taken, so more than one means chapter 1 spans
        // several pages.
        int turns = turnUntil("பழைய ஆலமரம்");
        assertTrue("chapter 1 has several pages", turns > 1);
        assertEquals("Page 1 of", drawn(activity).get(1).substring(0, 9));
        turnUntil("மழைக்காலம்");
        assertEquals("Page 1 of", drawn(activity).get(1).substring(0, 9));

        // One swipe back from the first page of the next section lands on the last page of section
        // 1. Its "Page n of m" splits into ["Page", n, "of", m], so n equals m.
        swipe(false);
        List<String> lastPageOfSection1 = drawn(activity);
        assertEquals("பழைய ஆலமரம்", lastPageOfSection1.get(0));
        String[] page = lastPageOfSection1.get(1).split(" ");
        assertEquals(page[1], page[3]);

        View menuBar = activity.findViewById(R.id.menu_bar);
        // A tap, with down and up at the same x, slides the menu bar in to translation 0; a second
        // tap slides it up by its own height. tap() advances the clock two seconds so the
        // animation finishes.
        tap(160);
        assertEquals(0, menuBar.getTranslationY(), 0);
        tap(160);
        assertEquals(-menuBar.getHeight(), menuBar.getTranslationY(), 0);

        turnUntil("திருவிழா");
        // Keeps swiping forward, at most ten times, while the latest toast is still the beginning
        // one. Going past the last page replaces it with the end toast.
        for (int i = 0; i < 10 && ShadowToast.getTextOfLatestToast().startsWith("You are at beginning"); i++) {
            swipe(true);
        }
        assertEquals("You are at end of the book", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerShowsTheBookAndOpensAChapter() {
        activity = openBook(1027, null);
        assertEquals("கிராமத்து கதைகள்", ((TextView) activity.findViewById(R.id.txt_book_title)).getText());
        assertEquals("1962", ((TextView) activity.findViewById(R.id.txt_book_year)).getText());

        ExpandableListView chapters = activity.findViewById(R.id.exp_list_view);
        // the header, then section 1 with its chapters 1 and 2
        chapters.performItemClick(null, 3, 0);
        idle();
        assertEquals("பழைய ஆலமரம்", drawn(activity).get(0));

        // The home button starts LaunchActivity.
        activity.findViewById(R.id.btn_menu_navigation_home).performClick();
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFromTheReaderOpensTheResults() {
        activity = openBook(1027, null);
        activity.findViewById(R.id.btn_menu_search).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_txt_search_term)).setText("கடலோரக்");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("கடலோரக்", intent.getStringExtra("KEYWORD"));
    }

    @Test
    public void bookmarkThePageThenResetTheSettings() {
        // Opens with font size 4 and background 0, values that show up in the bookmark record.
        Intent extras = new Intent().putExtra("FONT_SIZE", 4).putExtra("BACKGROUND_ID", 0);
        activity = openBook(1027, extras);
        SharedPreferences prefs = activity.getSharedPreferences("sylanix.Annadurai.stories", Context.MODE_PRIVATE);

        activity.findViewById(R.id.btn_menu_bookmark).performClick();
        // After a leading ~~, the record reads book 1027, section 1, its title, chapter 1, its
        // title, page 0, background 0, font size 4, font face 0 and false, which is the order
        // BookmarkDataTest parses.
        assertTrue(prefs.getString("APP_PREF_BOOKMARKS", "").startsWith("~~1027~1~முதல் பகுதி~1~ஆற்றங்கரை~0~0~4~0~false~"));
        // Eleven bookmarks in all are made, one per page, but only ten are kept.
        for (int i = 0; i < 10; i++) {
            activity.postMoveNextPage();
            activity.findViewById(R.id.btn_menu_bookmark).performClick();
        }
        List<BookmarkData> bookmarks = ((ReaderApplication) activity.getApplication()).getBookmarks();
        assertEquals(10, bookmarks.size());
        BookmarkData oldest = bookmarks.get(0);
        // The first bookmark's section 1 + chapter 1 + page 0 sums to 2, so any sum above 2 shows
        // the oldest has gone.
        assertTrue("the first one made is gone", oldest.sectionId + oldest.chapterId + oldest.pageId > 2);

        activity.findViewById(R.id.btn_menu_reset_setting).performClick();
        // Confirming the reset stores font size 2 and background 1. Confirming the next dialog
        // restarts the reader on book 1027 with FONT_SIZE 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, prefs.getInt("font_size", -1));
        assertEquals(1, prefs.getInt("background", -1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, reopened.getIntExtra("FONT_SIZE", -1));
        assertEquals(1027, reopened.getIntExtra("BOOK_ID", -1));
    }

    @Test
    public void readingToolsChangeModeFontAndSize() {
        activity = openBook(1027, null);
        activity.findViewById(R.id.btn_menu_reading_tools).performClick();
        idle();
        Dialog tools = ShadowAlertDialog.getLatestAlertDialog();
        // The page total before any change, compared after a larger font size.
        int pages = pageCount();

        select(tools, R.id.spinner_font_size, 4);
        assertTrue(pageCount() > pages);
        select(tools, R.id.spinner_mode, 0);
        // Mode 0 gives a plain white background.
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.root_layout).getBackground()).getColor());
        select(tools, R.id.spinner_font_face, 1);
        assertNotNull(drawn(activity).get(1));
        // After a face change the reader is back on page 1, with the total read afresh.
        assertEquals("Page 1 of " + pageCount(), drawn(activity).get(1));
    }

    @Test
    public void pictureModeDownloadsItsBackgroundThenTheGuideShows() {
        activity = openBook(1027, null);
        activity.findViewById(R.id.btn_menu_reading_tools).performClick();
        idle();
        // Mode 3 fetches bg_dark_grey.png into the files directory and sets it as a bitmap
        // background.
        select(ShadowAlertDialog.getLatestAlertDialog(), R.id.spinner_mode, 3);

        assertTrue(new File(activity.getFilesDir(), "bg_dark_grey.png").exists());
        assertTrue(activity.findViewById(R.id.root_layout).getBackground() instanceof BitmapDrawable);

        // The two tour dialogs come in this order, each shown after the previous one is cancelled,
        // and the page guide dialog comes last.
        tourDialog("Change font size, font style, theme, brightness here.").cancel();
        idle();
        tourDialog("Select Bookmarks, Reset Settings, Browse Chapters here.").cancel();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReaderPageGuideDialog);
    }

    @Test
    public void aDownloadedBookDrawsItsPictureFromItsFile() throws Exception {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1101");
        book.mkdirs();
        // Copies the stub files of book 1101 into files/1101, so the reader finds the book on disk
        // without a download.
        for (File file : new File("stubs/store/files/books/1101").listFiles()) {
            Files.copy(file.toPath(), new File(book, file.getName()).toPath());
        }
        activity = openBook(1101, null);
        List<String> drawn = drawn(activity);
        // The page draws a 160-pixel-wide picture, recorded by drawn() as "picture 160".
        assertTrue(drawn.toString(), drawn.contains("picture 160"));
        assertTrue(drawn.contains("மீனவர் படகு"));
    }

    @Test
    public void aBookKeptInLandscapeReopensInLandscapeAndRotateTurnsIt() {
        // SCREEN_ORIENTATION true opens in landscape; the rotate button switches to portrait.
        activity = openBook(1027, new Intent().putExtra("SCREEN_ORIENTATION", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.btn_menu_rotate).performClick();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    private void swipe(boolean forward) {
        // Forward drags from x 280 to 40, right to left; backward drags the other way.
        touch(forward ? 280 : 40, forward ? 40 : 280);
        idle();
    }

    private void tap(float x) {
        touch(x, x);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void touch(float fromX, float toX) {
        View pages = activity.findViewById(R.id.page_view_animator);
        long now = SystemClock.uptimeMillis();
        // Down and up carry the same timestamp and y 200, so only the horizontal distance tells a
        // swipe from a tap.
        activity.onTouch(pages, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.onTouch(pages, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    private int turnUntil(String chapterTitle) {
        int turns = 0;
        // Stops after 30 swipes so a missing title fails the assertion below rather than looping
        // forever.
        while (!drawn(activity).get(0).equals(chapterTitle) && turns < 30) {
            swipe(true);
            turns++;
        }
        assertEquals(chapterTitle, drawn(activity).get(0));
        return turns;
    }

    private int pageCount() {
        // "Page 1 of 7" splits to ["Page", "1", "of", "7"]; index 3 is the total.
        String[] heading = drawn(activity).get(1).split(" ");
        return Integer.parseInt(heading[3]);
    }

    private void select(Dialog dialog, int spinnerId, int position) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private static AlertDialog tourDialog(String text) {
        // Searches every dialog shown so far, not only the latest, and fails with the text when
        // none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View tour = dialog.findViewById(R.id.txt_tour_dialog);
            if (tour != null && ((TextView) tour).getText().toString().equals(text)) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no tour dialog " + text);
    }
}
