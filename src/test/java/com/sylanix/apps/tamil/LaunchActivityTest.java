package com.sylanix.apps.tamil;

import static com.sylanix.apps.tamil.ReaderTesting.drawn;
import static com.sylanix.apps.tamil.ReaderTesting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest {
    private final ReaderApplication application = (ReaderApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = application.getSharedPreferences("sylanix.Annadurai.stories", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        StoreStandIn.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void startShowsShelfCategoriesAndApps() {
        LaunchActivity home = start(null).get();
        assertEquals("முகப்பு", ((Toolbar) home.findViewById(R.id.app_toolbar)).getTitle());
        assertEquals("[தங்கள் லைப்ரரி, சிறுகதைகள், கவிதைகள், எமது பிற செயலிகள்]", titles(home));
        assertEquals(1027, ((BookData) tab(home, 0).getItemAtPosition(0)).id);
    }

    @Test
    public void updateCheckFetchesANewerStoreForTheNextStart() throws Exception {
        File storeJson = new File(application.getFilesDir(), "store.json");
        LaunchActivity home = start(null).get();
        assertTrue(new String(Files.readAllBytes(storeJson.toPath()), StandardCharsets.UTF_8).contains("\"version\": 2"));
        assertEquals(4, pager(home).getAdapter().getCount());

        Files.write(storeJson.toPath(), " ".getBytes(), StandardOpenOption.APPEND);
        home = start(null).get();
        assertTrue(titles(home).contains("பயணங்கள்"));
        assertTrue("the same version is not fetched again",
                new String(Files.readAllBytes(storeJson.toPath()), StandardCharsets.UTF_8).endsWith(" "));
    }

    @Test
    public void aTapDownloadsANewBookOpensItAndShelvesIt() {
        ActivityController<LaunchActivity> home = start(null);
        // the category's desc stands above its books
        tab(home.get(), 1).performItemClick(null, 1, 0);
        idle();
        assertTrue(new File(application.getFilesDir(), "1102/section1.bml").exists());
        Intent reader = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(1102, reader.getIntExtra("BOOK_ID", -1));
        assertEquals(1102, application.bookData.id);

        Robolectric.buildActivity(ReaderActivity.class, reader).setup();
        idle();
        home.pause().resume();
        idle();
        assertEquals(4, pager(home.get()).getAdapter().getCount());
        ListView shelf = tab(home.get(), 0);
        assertEquals(2, shelf.getChildCount());
        assertEquals("நெல்வயல் நினைவுகள்", ((TextView) shelf.getChildAt(1).findViewById(android.R.id.text1)).getText());
    }

    @Test
    public void aShelfBookOpensAtItsKeptPlace() {
        prefs.edit().putString("APP_PREF_ALL_READS", "1027~2~1~1~0~2~0~false").commit();
        LaunchActivity home = start(null).get();
        tab(home, 0).performItemClick(null, 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(1027, application.bookData.id);

        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        idle();
        assertEquals("மழைக்காலம்", drawn(reader).get(0));
        assertTrue(drawn(reader).get(1).startsWith("Page 2 of"));
    }

    @Test
    public void ratePromptOnTheThirdStartUntilRefused() {
        start(null);
        start(null);
        assertNull(rateDialogButton(R.id.btn_dialog_not_interested));
        start(null);
        rateDialogButton(R.id.btn_dialog_not_interested).performClick();
        ShadowAlertDialog.reset();
        start(null);
        start(null);
        start(null);
        assertNull(rateDialogButton(R.id.btn_dialog_not_interested));
    }

    @Test
    public void searchRefusesATermUnderFourLetters() {
        LaunchActivity home = start(null).get();
        search(home, "abc");
        assertEquals("தேடல் சரியில்லை", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(home).getNextStartedActivity());

        search(home, "கடலோரக்");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("கடலோரக்", intent.getStringExtra("KEYWORD"));
    }

    @Test
    public void backAsksBeforeExiting() {
        LaunchActivity home = start(null).get();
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
        assertEquals("No last read page", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(home).clickMenuItem(R.id.action_bookmark);
        assertEquals(BookmarksActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeExtrasOpenBookmarksTheStoreOrTheLastReadPage() {
        LaunchActivity home = start(new Intent().putExtra("book_marks", "book_marks")).get();
        assertEquals(BookmarksActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home = start(new Intent().putExtra("open_store", "open_store")).get();
        assertEquals(1, pager(home).getCurrentItem());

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
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static ViewPager pager(LaunchActivity home) {
        return home.findViewById(R.id.view_pager_store);
    }

    private static String titles(LaunchActivity home) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager(home).getAdapter().getCount(); i++) {
            titles.append(i == 0 ? "[" : ", ").append(pager(home).getAdapter().getPageTitle(i));
        }
        return titles.append("]").toString();
    }

    /** The list of the tab at this position, shown. */
    private static ListView tab(LaunchActivity home, int position) {
        pager(home).setCurrentItem(position);
        idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getTag().endsWith(":" + position)) {
                return (ListView) fragment.getView();
            }
        }
        throw new AssertionError("no tab " + position);
    }

    private static android.view.View rateDialogButton(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    private static void search(LaunchActivity home, String term) {
        shadowOf(home).clickMenuItem(R.id.action_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_txt_search_term)).setText(term);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
