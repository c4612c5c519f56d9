/*
 * Runs a paged book reader. It takes the book, section, chapter and page to open from the
 * launching intent, or from saved preferences when an extra is absent, measures the screen and
 * font sizes, and builds one PageRenderingEngine that both PaperView pages in a ViewAnimator
 * share. BMLLoader paginates each chapter off the UI thread; once it finishes, and after an
 * interstitial ad if one is allowed, setPageToPaperView shows the current page. Touches on the
 * animator flip pages, move into neighbouring chapters and sections, or toggle the top menu bar,
 * and the drawer jumps straight to a chapter. Position and reading settings are written to one
 * preferences file, and theme images or fonts that are missing are downloaded as zip files before
 * the chosen theme is applied.
 */
package com.sylanix.apps.tamil;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylanix.apps.tamil.data.BookMeta;
import com.sylanix.apps.tamil.data.SectionMeta;
import com.sylanix.apps.tamil.reader.data.ChapterVO;
import com.sylanix.apps.tamil.reader.data.CommandVO;
import com.sylanix.apps.tamil.reader.engine.PageRenderingEngine;
import com.sylanix.apps.tamil.reader.utils.BookMLReader;
import com.sylanix.apps.tamil.reader.view.PaperView;
import com.sylanix.apps.tamil.utils.ExpandableListAdapter;
import com.sylanix.apps.tamil.utils.IZipFileDownloader;
import com.sylanix.apps.tamil.utils.ZipFileDownloader;
import com.sylanix.apps.tamil.view.ReaderPageGuideDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One listener object serves three roles: touch events from the page animator, item selection from
 * the three spinners in the reading tools view, and clicks from every menu and drawer button
 * registered in initPage.
 */
public class ReaderActivity extends AppCompatActivity implements
        View.OnTouchListener, AdapterView.OnItemSelectedListener, View.OnClickListener {
    private PaperView paperViewLeft;
    private PaperView paperViewRight;
    /**
     * True from the moment showMenu starts its slide-in until hideMenu is called, not when the
     * animation ends. Tap handling and the page-flip methods read it to decide whether to hide the
     * bar.
     */
    private boolean isMenuShown;
    /**
     * Set when moving back from the first page of a chapter, so the next completed load lands on
     * that chapter's last page instead of page 0. setPageToPaperView clears it once it has used
     * it.
     */
    private boolean isSetCurrentPageToLastPage;
    /**
     * True only until the first chapter load finishes, so the PAGE_ID from the intent survives
     * that load. Every later load resets pageId in setPageToPaperView.
     */
    private boolean isPageInitiatedFromIntent;
    /**
     * sectionId and chapterId are 1-based and index bookMeta arrays as id - 1. pageId is a 0-based
     * index into chapterVO's page list.
     */
    private int sectionId;
    private int chapterId;
    private int pageId;
    /**
     * Comes from the BOOK_ID extra, else the saved "book" value, else this field's default of 0.
     * Book id 1027 is loaded from bundled assets, and every other id from the app's files
     * directory.
     */
    private int bookId;
    private Paint paint;
    private DrawerLayout drawer;
    private LinearLayout menuBarLayout;
    private ExpandableListView menuDataListView;
    private ExpandableListAdapter listAdapter;

    /**
     * Index 0..6 of the theme spinner, matched to LAYOUT constants in declaration order by
     * setReaderMode and onItemSelected.
     */
    private int currentBackground;
    /**
     * lineSpacing and the three heading sizes are all scaled from physicalFontSize in
     * setFontMetrics and handed to the rendering engine and the chapter loader.
     */
    private float lineSpacing;
    private float titleFontSize;
    private float headerFontSize;
    private float pageHeadingFontSize;
    /**
     * Body font size in pixels, converted from the dp value chosen by currentFontSize.
     */
    private int physicalFontSize;
    /**
     * Index 0..4 of the size spinner. Any other value falls back to the medium size in
     * setFontMetrics.
     */
    private int currentFontSize;
    /**
     * 0 means the system default typeface. Any higher value is a 1-based index into the font_names
     * array of asset paths.
     */
    private int currentFontFace;
    private View settingsView;
    /**
     * Set by setDisplayMetrics and setScreenOrientation. Pagination uses 94% of the width and 96%
     * of the height, and the swipe thresholds are fractions of the width.
     */
    private float screenWidth;
    private float screenHeight;


    /**
     * Written by BMLLoader on its background thread and read on the UI thread after onPostExecute.
     * It is null until the first load succeeds, and it keeps the previous chapter if a later load
     * throws.
     */
    private ChapterVO chapterVO;

    private ViewAnimator viewAnimator;
    private ProgressDialog progressDialog;
    private PageRenderingEngine renderingEngine;
    private ReaderApplication application;

    private BookMeta bookMeta;

    /**
     * Records which asset a pending download is for, so the completion callback in downloadAssets
     * knows what to apply through assetDownloaded.
     */
    private enum DOWNLOADABLES {
        NONE,
        LAYOUT_DARK_GREY,
        LAYOUT_LITE_GREY,
        LAYOUT_GREEN,
        LAYOUT_CLASSIC_PAPER,
        FONT_1,
        FONT_2,
        FONT_3,
        FONT_4
    }

    /**
     * NONE means that no asset will be applied after the download. It is reset to NONE after each
     * completed or failed download.
     */
    private DOWNLOADABLES downloadable = DOWNLOADABLES.NONE;

    /**
     * Brightness chosen on the seek bar, from 0 to 255. 0 means nothing has been picked yet, and
     * initSettingPopup then shows the system brightness instead.
     */
    private int brightnessProgress = 0;
    /**
     * Index of the drawer group that is currently expanded, or -1 when none is. The group-expand
     * listener uses it to keep a single section open.
     */
    private int lastExpandedPosition = -1;

    /**
     * Both thresholds are filled in setDisplayMetrics from the screen width. For a width of 1000
     * px the swipe threshold is 170 px and the tap threshold is 40 px.
     */
    private float scrollThreshold = 0.0f;
    private float touchThreshold = 0.0f;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * true requests landscape and false requests portrait. It is saved with the other settings and
     * toggled by the rotate button.
     */
    private boolean currentOrientation;

    private AlertDialog readingToolsDialog;

    private RelativeLayout loadingLayout;
    private TextView loadingTextView;
    /**
     * X position of the last ACTION_DOWN in the animator's coordinates. handleTouchEvent uses it
     * both for the swipe distance and to tell which half of the page was tapped.
     */
    private float mDownX = 1;

    /**
     * Themes in the same order as the theme spinner entries, so ordinal n corresponds to
     * currentBackground n.
     */
    private enum LAYOUT {
        DAY,
        NIGHT,
        SEPIA,
        DARK_GREY,
        LITE_GREY,
        GREEN,
        CLASSIC_PAPER
    }

    private InterstitialAd interstitialAd;
    /**
     * When true, the next finished chapter load requests an interstitial ad before showing the
     * page. kickAdTimer clears it, and adTimerRunnable sets it again one minute later.
     */
    private boolean displayAd;
    private Handler adTimerHandler;
    private Runnable adTimerRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reader);
        application = (ReaderApplication) getApplication();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        // Starts as true, so the very first chapter load goes through the interstitial path.
        displayAd = true;
        progressDialog = new ProgressDialog(this);
        loadingTextView = (TextView) findViewById(R.id.text_loading_wait);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_ad_loading);

        // The Handler is created on the main thread, so adTimerRunnable's flag change also runs
        // there.
        adTimerHandler = new Handler();
        adTimerRunnable = new Runnable() {
            @Override
            public void run() {
                displayAd = true;
            }
        };

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


        isMenuShown = false;
        isSetCurrentPageToLastPage = false;
        // Lets the first chapter load keep the PAGE_ID extra instead of resetting to page 0.
        isPageInitiatedFromIntent = true;

        viewAnimator = (ViewAnimator) findViewById(R.id.page_view_animator);
        viewAnimator.setOnTouchListener(this);
        menuBarLayout = (LinearLayout) findViewById(R.id.menu_bar);

        paperViewLeft = (PaperView) findViewById(R.id.left_page);
        paperViewRight = (PaperView) findViewById(R.id.right_page);

        // Must run before initPage, because the rendering engine, the loader and the swipe
        // thresholds all read screenWidth and screenHeight.
        setDisplayMetrics();

        SharedPreferences settings = getSharedPreferences("sylanix.Annadurai.stories",
                Context.MODE_PRIVATE);
        // An intent extra always wins over the saved preference, which is only the fallback.
        // Section, chapter and page fall back to fixed defaults instead of saved values.
        bookId = getIntent().getIntExtra("BOOK_ID", settings.getInt("book", bookId));
        sectionId = getIntent().getIntExtra("SECTION_ID", 1);
        chapterId = getIntent().getIntExtra("CHAPTER_ID", 1);
        pageId = getIntent().getIntExtra("PAGE_ID", 0);

        paint = new Paint();
        paint.setAntiAlias(true);

        currentBackground = getIntent()
                .getIntExtra("BACKGROUND_ID", settings.getInt("background", 1));
        currentFontSize = getIntent()
                .getIntExtra("FONT_SIZE", settings.getInt("font_size", 2));
        currentFontFace = getIntent()
                .getIntExtra("FONT_FACE", settings.getInt("font_face", 0));
        currentOrientation = getIntent()
                .getBooleanExtra("SCREEN_ORIENTATION", settings.getBoolean("orientation", false));

        // Saves the position right away, so the "last read" entry and the per-book list point at
        // the book just opened, even before the first onPause.
        savePagePreferences();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer,
                R.string.app_name, R.string.app_name);

        drawer.setDrawerListener(actionBarDrawerToggle);

        // Returning users get a brief flash of the menu bar: it slides in and hides again 750 ms
        // after the slide ends. First-time users get the guide dialogs from hideProgress instead.
        if (application.hasUserShownGestureHelp()) {
            showMenu(0, true);
        }

        loadBannerThumbnail();

        initPage();
    }

    /**
     * Every reading event is logged as a SELECT_CONTENT event, with the given name carried in the
     * CONTENT_TYPE parameter.
     */
    private void sendFirebaseEvent(String eventName) {
        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventBundle);
    }

    /**
     * The order matters. bookMeta must be loaded before the drawer and the engine use it. Font
     * metrics must be set before the engine is built, because its constructor takes the sizes. The
     * engine must exist before setReaderMode, which calls renderingEngine.setFontColor.
     */
    private void initPage() {
        bookMeta = application.loadMenuData(this, bookId);

        setFontMetrics();
        setFontFace();
        setDrawerMenuData();

        initializeReaderEngine();
        initializeChapter();
        initSettingPopup();

        // Every button below dispatches through the single onClick switch in this class.
        findViewById(R.id.btn_menu_navigation_drawer).setOnClickListener(this);
        findViewById(R.id.btn_menu_search).setOnClickListener(this);
        findViewById(R.id.btn_menu_bookmark).setOnClickListener(this);
        findViewById(R.id.btn_menu_rotate).setOnClickListener(this);
        findViewById(R.id.btn_menu_reading_tools).setOnClickListener(this);
        findViewById(R.id.btn_menu_navigation_home).setOnClickListener(this);
        findViewById(R.id.btn_menu_navigation_rate).setOnClickListener(this);
        findViewById(R.id.btn_menu_navigation_mail).setOnClickListener(this);
        findViewById(R.id.btn_menu_navigation_facebook).setOnClickListener(this);
        findViewById(R.id.btn_menu_navigation_more_apps).setOnClickListener(this);
        findViewById(R.id.btn_menu_navigation_download_fonts).setOnClickListener(this);
        findViewById(R.id.btn_menu_navigation_download_themes).setOnClickListener(this);
        findViewById(R.id.btn_menu_help).setOnClickListener(this);
        findViewById(R.id.btn_menu_reset_setting).setOnClickListener(this);
        findViewById(R.id.btn_menu_navigation_last_read).setOnClickListener(this);
        findViewById(R.id.btn_menu_navigation_bookmark).setOnClickListener(this);
    }

    /**
     * Inflates the reading tools view once. displayReadingToolsUI reuses the same view each time
     * it shows the dialog, so spinner and seek bar state carries over between openings.
     */
    private void initSettingPopup() {
        settingsView = getLayoutInflater().inflate(R.layout.layout_dialog_menu, null);

        Spinner modesSpinner = (Spinner) settingsView.findViewById(R.id.spinner_mode);
        modesSpinner.setSelection(currentBackground);
        modesSpinner.setOnItemSelectedListener(this);

        Spinner fontsSpinner = (Spinner) settingsView.findViewById(R.id.spinner_font_face);
        fontsSpinner.setSelection(currentFontFace);
        fontsSpinner.setOnItemSelectedListener(this);

        Spinner sizeSpinner = (Spinner) settingsView.findViewById(R.id.spinner_font_size);
        sizeSpinner.setSelection(currentFontSize);
        sizeSpinner.setOnItemSelectedListener(this);

        ((SeekBar) settingsView.findViewById(R.id.bar_dialog_menu_brightness)).setMax(255);
        // If the user has not moved the bar yet, it shows the system screen brightness. That read
        // yields -1 when the setting cannot be read.
        if (brightnessProgress == 0) {
            int currentBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, -1);
            ((SeekBar) settingsView.findViewById(R.id.bar_dialog_menu_brightness))
                    .setProgress(currentBrightness);
        } else {
            ((SeekBar) settingsView.findViewById(R.id.bar_dialog_menu_brightness))
                    .setProgress(brightnessProgress);
        }
        ((SeekBar) settingsView.findViewById(R.id.bar_dialog_menu_brightness))
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only stores the value while dragging. The window brightness changes when
                        // the finger is lifted.
                        brightnessProgress = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Applying brightness on release avoids asking for permission, or opening
                        // the settings page, on every progress tick.
                        getBrightnessPermission();
                    }
                });
    }

    /**
     * Only the SCREEN_ORIENTATION extra is read here, not the saved preference. For landscape, the
     * measured width and height are swapped, so screenWidth always means the long side.
     */
    private void setDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        currentOrientation = getIntent().getBooleanExtra("SCREEN_ORIENTATION", false);

        if (currentOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            screenHeight = dm.widthPixels;
            screenWidth = dm.heightPixels;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        }

        // A horizontal movement longer than 17% of the width counts as a swipe, and one shorter
        // than 4% counts as a tap. For a width of 720 that gives 122.4 px and 28.8 px.
        scrollThreshold = screenWidth * 0.17f;
        touchThreshold = screenWidth * 0.04f;
    }

    /**
     * Both PaperViews get the same engine instance, so any later font size, spacing or colour
     * change on it reaches both pages. setScreenOrientation calls this again to rebuild the engine
     * for the new width.
     */
    private void initializeReaderEngine() {
        renderingEngine = new PageRenderingEngine(paint, lineSpacing,
                titleFontSize, headerFontSize, physicalFontSize, pageHeadingFontSize,
                screenWidth * 0.94f, Color.BLACK, Color.GRAY, screenWidth * 0.02f,
                0.0f, bookMeta.hasImages);

        paperViewLeft.setRenderingEngine(renderingEngine);
        paperViewRight.setRenderingEngine(renderingEngine);

        // Reapplies the saved theme. This has to follow engine creation, because setMode sets the
        // engine's font colours.
        setReaderMode();
    }

    /**
     * Strips the title, makes the window background transparent and pins the dialog to the top at
     * the given horizontal edge. It must run before show(), since requestWindowFeature fails once
     * content has been added.
     */
    private void setDialogPosition(AlertDialog dialog, int position) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().gravity = position | Gravity.TOP;
    }

    /**
     * First of three chained guide dialogs. Cancelling this one, by back or by tapping outside,
     * opens the drawer guide, and cancelling that one opens ReaderPageGuideDialog. No other button
     * advances the chain.
     */
    private void showMenuGuideScreen() {
        // Shows the menu bar without auto-hiding, so it stays visible while the dialog describes
        // its buttons.
        showMenu(0, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = this.getLayoutInflater().inflate(R.layout.layout_tour_dialog_right, null);
        builder.setView(view);
        TextView textView = (TextView) view.findViewById(R.id.txt_tour_dialog);
        textView.setText("Change font size, font style, theme, brightness here.");

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                showDrawerGuideScreen();
            }
        });

        AlertDialog dialog = builder.create();
        setDialogPosition(dialog, Gravity.RIGHT);
        dialog.show();
    }

    /**
     * Second guide step. On cancel it hides the menu bar that the first step left visible, then
     * shows the page-gesture guide.
     */
    private void showDrawerGuideScreen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = this.getLayoutInflater().inflate(R.layout.layout_tour_dialog_left, null);
        builder.setView(view);
        TextView textView = (TextView) view.findViewById(R.id.txt_tour_dialog);
        textView.setText("Select Bookmarks, Reset Settings, Browse Chapters here.");

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                hideMenu(0);

                ReaderPageGuideDialog guideDialog = new ReaderPageGuideDialog(ReaderActivity.this);
                guideDialog.show();
            }
        });

        AlertDialog dialog = builder.create();
        setDialogPosition(dialog, Gravity.RIGHT);
        dialog.show();
    }

    /**
     * Called from the rotate button after currentOrientation has been flipped. The new orientation
     * is the opposite of the measured one, so the current display width becomes the new height and
     * the height becomes the new width. The engine is then rebuilt and the chapter reloaded, so
     * pages are paginated again for the new size.
     */
    private void setScreenOrientation() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenHeight = dm.widthPixels;
        screenWidth = dm.heightPixels;

        if (currentOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initializeReaderEngine();
        initializeChapter();

        hideMenu(0);
    }

    /**
     * Leaves fullscreen so the status bar shows, then slides the bar to translationY 0 over 250 ms
     * after the given delay. With hideAfterDelay set, the bar slides away 750 ms after the
     * slide-in finishes.
     */
    private void showMenu(long delay, final boolean hideAfterDelay) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ObjectAnimator animator = ObjectAnimator.ofFloat(menuBarLayout, "translationY", 0);
        animator.setStartDelay(delay);
        animator.setDuration(250);
        animator.start();
        // The listener is added after start(), but the animation cannot end before this method
        // returns on the UI thread, so onAnimationEnd still fires.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (hideAfterDelay) {
                    hideMenu(750);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        isMenuShown = true;
    }

    /**
     * Slides the bar up by its own height. Before layout that height is 0, so the bar would not
     * move. The window goes back to fullscreen.
     */
    private void hideMenu(long delay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuBarLayout, "translationY",
                -menuBarLayout.getHeight());
        animator.setStartDelay(delay);
        animator.setDuration(250);
        animator.start();
        isMenuShown = false;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * Only on API 23 and above. If the app may write system settings, it changes the brightness of
     * this window only, by mapping 0..255 to 0..1 (a progress of 128 gives about 0.502). Otherwise
     * it opens the system screen where the user can grant that permission. Below API 23 nothing
     * happens.
     */
    private void getBrightnessPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(this);
            if (settingsCanWrite) {
                WindowManager.LayoutParams layout = getWindow().getAttributes();
                float brightness = brightnessProgress / (float) 255;
                layout.screenBrightness = brightness;
                getWindow().setAttributes(layout);
            } else {
                Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                goToSettings.setData(Uri.parse("package:" + getPackageName()));
                goToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToSettings);
            }
        }
    }

    /**
     * Applies the saved theme at startup or after rotation. requestDownload is false, so no redraw
     * is forced here. An index outside 0..6 leaves the current background alone.
     */
    private void setReaderMode() {
        switch (currentBackground) {
            case 0:
                setMode(LAYOUT.DAY, false);
                break;
            case 1:
                setMode(LAYOUT.NIGHT, false);
                break;
            case 2:
                setMode(LAYOUT.SEPIA, false);
                break;
            case 3:
                setMode(LAYOUT.DARK_GREY, false);
                break;
            case 4:
                setMode(LAYOUT.LITE_GREY, false);
                break;
            case 5:
                setMode(LAYOUT.GREEN, false);
                break;
            case 6:
                setMode(LAYOUT.CLASSIC_PAPER, false);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the current position and settings as individual keys, then updates
     * APP_PREF_ALL_READS. That value holds one entry per book, with entries separated by "~~" and
     * fields by "~" in the order bookId, section, chapter, page, background, font size, font face
     * and orientation.
     */
    private void savePagePreferences() {
        SharedPreferences settings = getSharedPreferences("sylanix.Annadurai.stories",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("book", bookId);
        editor.putInt("section", sectionId);
        editor.putInt("chapter", chapterId);
        editor.putInt("page", pageId);
        editor.putInt("font_size", currentFontSize);
        editor.putInt("font_face", currentFontFace);
        editor.putInt("background", currentBackground);
        editor.putBoolean("orientation", currentOrientation);

        // the last read position is also kept per book
        String[] bookArr = settings
                .getString("APP_PREF_ALL_READS", "")
                .split("~~");

        // The first field of each entry is parsed as an int. A non-numeric first field would throw
        // NumberFormatException here. An empty stored string splits into one empty element, which
        // the length check skips.
        boolean isBookAlreadyExists = false;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bookArr.length; i++) {
            if (bookArr[i].length() > 0) {
                if (Integer.parseInt(bookArr[i].split("~")[0]) == bookId) {
                    // An existing entry for this book is rewritten in place, so its position in
                    // the list stays the same.
                    bookArr[i] = bookId + "~"
                            + sectionId + "~"
                            + chapterId + "~"
                            + pageId + "~"
                            + currentBackground + "~"
                            + currentFontSize + "~"
                            + currentFontFace + "~"
                            + currentOrientation;
                    isBookAlreadyExists = true;
                }
                // Only the element at index 0 is written without a leading "~~". Every later
                // non-empty entry gets the separator in front.
                if (i == 0) {
                    buffer.append(bookArr[i]);
                } else {
                    buffer.append("~~" + bookArr[i]);
                }
            }
        }

        // For example, stored "3~1~2~0~1~2~0~false" with book 5 open at section 1, chapter 1, page
        // 4 becomes "3~1~2~0~1~2~0~false~~5~1~1~4~1~2~0~false".
        if (!isBookAlreadyExists) {
            String bookString = bookId
                    + "~"
                    + sectionId
                    + "~"
                    + chapterId
                    + "~"
                    + pageId
                    + "~"
                    + currentBackground
                    + "~"
                    + currentFontSize
                    + "~"
                    + currentFontFace
                    + "~"
                    + currentOrientation;

            if (buffer.toString().length() > 0) {
                buffer.append("~~" + bookString);
            } else {
                buffer.append(bookString);
            }
        }

        editor.putString("APP_PREF_ALL_READS", buffer.toString());
        // apply() writes asynchronously, which is enough for onPause and onBackPressed, since
        // nothing here reads the values back right away.
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        savePagePreferences();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        savePagePreferences();
        super.onPause();
    }

    /**
     * Starts a fresh BMLLoader every time, because an AsyncTask instance can only execute once.
     * Callers set sectionId, chapterId and pageId before calling.
     */
    private void initializeChapter() {
        new BMLLoader(this).execute();
    }

    /**
     * Picks a dp size from a string resource, which must parse as an integer, and converts it to
     * pixels. Example: 16 dp at density 2.0 gives 32 px, then line spacing 16, title 48, header 40
     * and page heading 24.
     */
    private void setFontMetrics() {
        int rawFontSize;
        switch (currentFontSize) {
            case 0:
                rawFontSize = Integer.parseInt(getResources().getString(R.string.font_size_vsmall));
                break;
            case 1:
                rawFontSize = Integer.parseInt(getResources().getString(R.string.font_size_small));
                break;
            case 2:
                rawFontSize = Integer.parseInt(getResources().getString(R.string.font_size_medium));
                break;
            case 3:
                rawFontSize = Integer.parseInt(getResources().getString(R.string.font_size_large));
                break;
            case 4:
                rawFontSize = Integer.parseInt(getResources().getString(R.string.font_size_xlarge));
                break;
            default:
                rawFontSize = Integer.parseInt(getResources().getString(R.string.font_size_medium));
                break;
        }
        physicalFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rawFontSize,
                getResources().getDisplayMetrics());
        lineSpacing = physicalFontSize * 0.5f;
        titleFontSize = physicalFontSize * 1.5f;
        headerFontSize = physicalFontSize * 1.25f;
        pageHeadingFontSize = physicalFontSize * 0.75f;
    }

    /**
     * Index 0 uses Typeface.DEFAULT. Index n loads font_names[n - 1] from the assets, and
     * createFromAsset throws if that asset is missing.
     */
    private void setFontFace() {
        if (currentFontFace > 0) {
            String[] fonts = getResources().getStringArray(R.array.font_names);
            paint.setTypeface(Typeface.createFromAsset(getAssets(), fonts[currentFontFace - 1]));
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * deltaX is down X minus up X, so a positive value means the finger moved left. Beyond the
     * swipe threshold it flips forward or back. Under the tap threshold it toggles the menu,
     * unless the drawer is open. Movement in between is treated as a tap on a page half. Example
     * with a width of 1000: delta 200 goes to the next page, delta 20 toggles the menu, and delta
     * 100 with the finger down at x=300 goes to the previous page.
     */
    private void handleTouchEvent(final float deltaX) {
        try {
            if (Math.abs(deltaX) > scrollThreshold) {
                if (deltaX > 0) {
                    performRightClick();
                } else {
                    performLeftClick();
                }
            } else if (Math.abs(deltaX) < touchThreshold) {
                if (!drawer.isDrawerOpen(Gravity.LEFT)) {
                    if (isMenuShown) {
                        hideMenu(0);
                    } else {
                        showMenu(0, false);
                    }
                }
            } else {
                // Compares with the animator's own width rather than screenWidth, since mDownX is
                // in the animator's coordinates.
                if (mDownX <= (viewAnimator.getWidth() / 2)) {
                    performLeftClick();
                } else {
                    performRightClick();
                }
            }
        } catch (Exception e) {
            Log.e("SYLANIX READER V4", "ERROR", e);
        }
    }

    /**
     * Always returns true to consume ACTION_DOWN. Without that, the view would not receive the
     * later ACTION_UP that triggers handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                break;
            // A cancelled gesture is handled like a release at its last X, so an interrupted swipe
            // can still flip a page.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handleTouchEvent(mDownX - event.getX());
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * settingsView is reused across dialogs and may still belong to the previous dialog's
     * container. It has to be detached first, or setView fails because the view already has a
     * parent.
     */
    private void displayReadingToolsUI() {
        if (settingsView.getParent() != null) {
            ((ViewGroup) settingsView.getParent()).removeAllViews();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
        dialogBuilder.setView(settingsView);

        readingToolsDialog = dialogBuilder.create();
        readingToolsDialog.show();
    }

    /**
     * Font face and size changes reset to page 0 and paginate the chapter again, because the page
     * breaks move. A theme change only recolours, passing true so the pages are redrawn.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int selectedIndex, long l) {
        switch (adapterView.getId()) {
            case R.id.spinner_font_face:
                currentFontFace = selectedIndex;
                setFontFace();
                pageId = 0;
                initializeChapter();
                break;
            case R.id.spinner_font_size:
                currentFontSize = selectedIndex;
                sendFirebaseEvent("READING_FONT_" + currentFontSize);
                setFontMetrics();
                // The engine's sizes and spacing are updated before the reload, so the new pages
                // and their rendering use the same metrics.
                renderingEngine.setFontSizes(titleFontSize, headerFontSize,
                        physicalFontSize, pageHeadingFontSize);
                renderingEngine.setLineSpacing(lineSpacing);
                pageId = 0;
                initializeChapter();
                break;
            case R.id.spinner_mode:
                currentBackground = selectedIndex;
                switch (selectedIndex) {
                    case 0:
                        setMode(LAYOUT.DAY, true);
                        sendFirebaseEvent("READING_MODE_DAY");
                        break;
                    case 1:
                        setMode(LAYOUT.NIGHT, true);
                        sendFirebaseEvent("READING_MODE_NIGHT");
                        break;
                    case 2:
                        setMode(LAYOUT.SEPIA, true);
                        sendFirebaseEvent("READING_MODE_SEPIA");
                        break;
                    case 3:
                        setMode(LAYOUT.DARK_GREY, true);
                        sendFirebaseEvent("READING_MODE_DARK_GREY");
                        break;
                    case 4:
                        setMode(LAYOUT.LITE_GREY, true);
                        sendFirebaseEvent("READING_MODE_LITE_GREY");
                        break;
                    case 5:
                        setMode(LAYOUT.GREEN, true);
                        sendFirebaseEvent("READING_MODE_GREEN");
                        break;
                    case 6:
                        setMode(LAYOUT.CLASSIC_PAPER, true);
                        sendFirebaseEvent("READING_MODE_CLASSIC_PAPER");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Hides the menu bar, if it is shown, before any page change.
     */
    public void performRightClick() throws Exception {
        if (isMenuShown) {
            hideMenu(0);
        }
        // If next page is available then go to next page else go to next chapter (possibly next section)
        postMoveNextPage();
    }

    public void performLeftClick() throws Exception {
        if (isMenuShown) {
            hideMenu(0);
        }
        // If previous page is available then go to previous page else go to previous chapter (possibly previous section)
        postMovePrevPage();
    }


    /**
     * Inside a chapter, the previous page is drawn into the hidden one of the two animator
     * children, at index (displayed + 1) % 2, and then that child is shown with a push-right
     * animation, so the two views alternate. At page 0 it crosses into the previous chapter, or
     * into the previous section's last chapter, and asks for that chapter's last page.
     */
    public void postMovePrevPage() {
        if (pageId > 0) {
            pageId--;
            setPage((PaperView) viewAnimator.getChildAt((viewAnimator.getDisplayedChild() + 1) % 2));
            viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
        } else {
            // Section 1, chapter 1 at page 0 is the start of the book, so there is nothing earlier
            // to load.
            if (sectionId == 1 && chapterId == 1) {
                Toast.makeText(this, "You are at beginning of the book", Toast.LENGTH_SHORT).show();
            } else {
                if (chapterId == 1) {
                    sectionId--;
                    // sectionId has already been decremented, so sections[sectionId - 1] is the
                    // new section. Example: from section 3, chapter 1, it moves to section 2, and
                    // chapter becomes sections[1].chapters.length.
                    chapterId = bookMeta.sections[sectionId - 1].chapters.length;
                    pageId = 0;
                    isSetCurrentPageToLastPage = true;
                    initializeChapter();
                    menuDataListView.collapseGroup(lastExpandedPosition);
                    menuDataListView.expandGroup(sectionId - 1);
                } else {
                    chapterId--;
                    pageId = 0;
                    isSetCurrentPageToLastPage = true;
                    initializeChapter();
                }
                // Set highlight for the selected section & chapter in menu
                listAdapter.setSectionIndex(sectionId);
                listAdapter.setChapterIndex(chapterId);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Flips forward while pageId is below the last index, size - 1. At the last page it moves to
     * the next chapter, or to chapter 1 of the next section. At the last chapter of the last
     * section it shows a toast instead.
     */
    public void postMoveNextPage() {
        if (chapterVO.getPages().size() - 1 > pageId) {
            pageId++;
            setPage((PaperView) viewAnimator.getChildAt((viewAnimator.getDisplayedChild() + 1) % 2));
            viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
        } else {
            if (sectionId == bookMeta.sections.length && chapterId == bookMeta.sections[sectionId - 1].chapters.length) {
                Toast.makeText(this, "You are at end of the book", Toast.LENGTH_SHORT).show();
            } else {
                if (chapterId < bookMeta.sections[sectionId - 1].chapters.length) {
                    chapterId++;
                    pageId = 0;
                    initializeChapter();
                } else {
                    sectionId++;
                    chapterId = 1;
                    pageId = 0;
                    initializeChapter();
                    // The drawer follows a section change by collapsing the group that was open
                    // and expanding the new one, at 0-based index sectionId - 1.
                    menuDataListView.collapseGroup(lastExpandedPosition);
                    menuDataListView.expandGroup(sectionId - 1);
                }
                // Set highlight for the selected section & chapter in menu
                listAdapter.setSectionIndex(sectionId);
                listAdapter.setChapterIndex(chapterId);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the drawer from bookMeta. Group i holds section i + 1's title, and its children hold
     * that section's chapter titles, keyed by the 0-based group index.
     */
    private void setDrawerMenuData() {

        List<String> listDataHeader = new ArrayList<>();
        HashMap<Integer, List<String>> listDataChild = new HashMap<>();

        for (SectionMeta sectionMeta : bookMeta.sections) {
            listDataHeader.add(sectionMeta.title);

            List<String> chaptersLists = new ArrayList<>();
            for (int j = 0; j < sectionMeta.chapters.length; j++) {
                chaptersLists.add(sectionMeta.chapters[j]);
            }

            listDataChild.put((listDataHeader.size() - 1), chaptersLists);
        }

        // get the listview
        menuDataListView = (ExpandableListView) findViewById(R.id.exp_list_view);

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, sectionId, chapterId);

        // setting list adapter
        menuDataListView.setAdapter(listAdapter);

        // Opens the current section in the drawer. The expand listener below is registered
        // afterwards, so this first expansion does not set lastExpandedPosition.
        menuDataListView.expandGroup(sectionId - 1);

        menuDataListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // Positions are 0-based and the ids are 1-based. pageId is not touched here,
                // because setPageToPaperView resets it to 0 once the chapter loads.
                sectionId = groupPosition + 1;
                chapterId = childPosition + 1;
                initializeChapter();
                drawer.closeDrawers();
                // Set highlight for the selected section & chapter in menu

                listAdapter.setSectionIndex(sectionId);
                listAdapter.setChapterIndex(chapterId);
                listAdapter.notifyDataSetChanged();
                if (application.hasUserShownGestureHelp()) {
                    hideMenu(0);
                }
                return false;
            }
        });

        menuDataListView
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Collapses the previously open group whenever a different one expands, so
                        // at most one section is expanded at a time.
                        if (lastExpandedPosition != -1
                                && groupPosition != lastExpandedPosition) {
                            menuDataListView.collapseGroup(lastExpandedPosition);
                        }
                        lastExpandedPosition = groupPosition;
                    }
                });

        View menuHeaderView = getLayoutInflater().inflate(R.layout.menu_header_fragment, null);
        menuDataListView.addHeaderView(menuHeaderView);

        View menuFooterView = getLayoutInflater().inflate(R.layout.menu_footer_fragment, null);
        menuDataListView.addFooterView(menuFooterView);
    }

    /**
     * Dispatches every menu and drawer button by view id. The help dialog offers three actions:
     * rating the app, sending feedback by email and browsing the other apps.
     */
    @Override
    public void onClick(View view) {
        Intent goToMarket;
        switch (view.getId()) {
            case R.id.btn_menu_bookmark:
                bookmarkPage();
                break;
            case R.id.btn_menu_help:
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
                builder.setTitle("உங்கள் மேலான உதவி!");
                builder.setMessage("தாங்கள் தயவுகூர்ந்து கீழ்கண்ட வழிகளில் எனக்கு உதவி செய்யவும். எனது செயலிக்கு 5 நட்சத்திர மதிப்பிடலாம், அல்லது தங்கள் கருத்துக்களை மின்னஞ்சல் மூலம் தெரிவிக்கலாம், அல்லது எனது பிற செயலிகளை பதிவிறக்கம் செய்து உபயோகிக்கலாம்.");
                builder.setPositiveButton("செயலியை மதிப்பிடுங்கள்", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                        rateIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(rateIntent);
                    }
                });
                builder.setNeutralButton("கருத்துக்களை அனுப்புங்கள்", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", "arun.kumar@mail.example", null));
                        String subject = "Reg: " + getResources().getString(R.string.app_name)
                                + " - Suggestions";
                        String body = "Hi Arun, \n";
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                        startActivity(emailIntent);
                    }
                });
                builder.setNegativeButton("எமது பிற செயலிகள்", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
                        moreAppsIntent.setData(Uri.parse("market://search?q=pub:Arun+Kumar"));
                        startActivity(moreAppsIntent);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                builder.create().show();
                break;
            case R.id.btn_menu_navigation_bookmark:
                startActivity(new Intent(this, BookmarksActivity.class));
                break;
            case R.id.btn_menu_navigation_download_fonts:
                // Setting NONE before a manual download means the zip is fetched without applying
                // any asset afterwards. The full fonts or backgrounds bundle is fetched.
                downloadable = DOWNLOADABLES.NONE;
                downloadAssets(true);
                break;
            case R.id.btn_menu_navigation_download_themes:
                downloadable = DOWNLOADABLES.NONE;
                downloadAssets(false);
                break;
            case R.id.btn_menu_navigation_drawer:
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawers();
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.btn_menu_navigation_facebook:
                Intent facebookIntent = newFacebookIntent(getPackageManager(),
                        "https://www.facebook.com/examplebooks");
                startActivity(facebookIntent);
                break;
            case R.id.btn_menu_navigation_home:
                Intent homeIntent = new Intent(this, LaunchActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                break;
            case R.id.btn_menu_navigation_last_read:
                openLastReadPage();
                break;
            case R.id.btn_menu_navigation_mail:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "arun.kumar@mail.example", null));
                String subject = "Reg: " + getResources().getString(R.string.app_name)
                        + " - Suggestions";
                String body = "Hi Arun, \n";
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(emailIntent);
                break;
            case R.id.btn_menu_navigation_more_apps:
                goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse("market://search?q=pub:Arun+Kumar"));
                startActivity(goToMarket);
                break;
            case R.id.btn_menu_navigation_rate:
                goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(goToMarket);
                break;
            case R.id.btn_menu_reading_tools:
                displayReadingToolsUI();
                break;
            case R.id.btn_menu_reset_setting:
                resetPreferences();
                break;
            case R.id.btn_menu_rotate:
                // Flips relative to the orientation currently requested, then rebuilds the engine
                // and reloads the chapter through setScreenOrientation.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    currentOrientation = false;
                } else {
                    currentOrientation = true;
                }
                setScreenOrientation();
                break;
            case R.id.btn_menu_search:
                askUserForSearchTerm();
                break;

            default:
                break;
        }
    }

    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                // open the page inside the Facebook app when it is installed
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Runs once a chapter load finishes. After the first load it sets pageId to the last page when
     * moving backwards, or to page 0 otherwise. The page is always drawn into paperViewLeft, and
     * the animator is reset to its first child, so the alternating pair starts over. If chapterVO
     * is null nothing is drawn, but the intent flag is still cleared.
     */
    private void setPageToPaperView() {
        if (chapterVO != null) {
            if (!isPageInitiatedFromIntent) {
                if (isSetCurrentPageToLastPage) {
                    pageId = chapterVO.getPages().size() - 1;
                    isSetCurrentPageToLastPage = false;
                } else {
                    pageId = 0;
                }
            }
            setPage(paperViewLeft);
            if (viewAnimator.getDisplayedChild() != 0) {
                viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
            }
            refreshViews();
        }
        if (isPageInitiatedFromIntent) {
            isPageInitiatedFromIntent = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while this activity is resumed, and onStop clears the flag
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void refreshViews() {
        paperViewLeft.invalidate();
        paperViewRight.invalidate();
    }

    /**
     * The displayed page number is 1-based (pageId 0 shows as page 1). pageId must lie within the
     * chapter's pages, or get() throws IndexOutOfBoundsException.
     */
    private void setPage(PaperView paperView) {
        paperView.setTotalPages(chapterVO.getPages().size());
        paperView.setCurrentPage(pageId + 1);
        paperView.setPageVO(chapterVO.getPages().get(pageId));
    }

    /**
     * Keeps bookmarks in APP_PREF_BOOKMARKS, separated by "~~". Each entry's fields are joined by
     * "~": bookId, sectionId, section title, chapterId, chapter title, pageId, background, font
     * size, font face, orientation and a text snippet from the page. Saving a bookmark shows a
     * confirmation dialog.
     */
    private void bookmarkPage() {
        SharedPreferences settings = getSharedPreferences("sylanix.Annadurai.stories",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String allBookmarks = settings.getString("APP_PREF_BOOKMARKS", "");
        String[] bookArr = allBookmarks.split("~~");
        String bookmark;
        // With 10 or more stored entries, everything shifts down one slot, the first is dropped
        // and the new bookmark goes into the last slot, so the count does not grow. Example:
        // entries A to J become B to J followed by the new one.
        if (bookArr.length >= 10) {
            for (int i = 0; i < bookArr.length - 1; i++) {
                bookArr[i] = bookArr[i + 1];
            }
            bookArr[bookArr.length - 1] = bookId
                    + "~"
                    + sectionId
                    + "~"
                    + bookMeta.sections[sectionId - 1].title
                    + "~"
                    + chapterId
                    + "~"
                    + bookMeta.sections[sectionId - 1].chapters[chapterId - 1]
                    + "~"
                    + pageId
                    + "~"
                    + currentBackground
                    + "~"
                    + currentFontSize
                    + "~"
                    + currentFontFace
                    + "~"
                    + currentOrientation
                    + "~"
                    + getFirstTwoLinesInPageContent();

            bookmark = "";
            for (String aBookArr : bookArr) {
                bookmark = bookmark + "~~" + aBookArr;
            }
            // The loop puts "~~" before every entry, including the first, so the two leading
            // characters are cut off.
            bookmark = bookmark.substring(2);
        } else {
            // With fewer than 10 entries the new bookmark is appended after "~~". An empty stored
            // string splits into one element and also takes this branch.
            bookmark = allBookmarks + "~~"
                    + bookId
                    + "~"
                    + sectionId
                    + "~"
                    + bookMeta.sections[sectionId - 1].title
                    + "~"
                    + chapterId
                    + "~"
                    + bookMeta.sections[sectionId - 1].chapters[chapterId - 1]
                    + "~"
                    + pageId
                    + "~"
                    + currentBackground
                    + "~"
                    + currentFontSize
                    + "~"
                    + currentFontFace
                    + "~"
                    + currentOrientation
                    + "~"
                    + getFirstTwoLinesInPageContent();
        }

        editor.putString("APP_PREF_BOOKMARKS", bookmark);
        editor.apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle("Bookmarks");
        builder.setMessage("The page has been added to your favorites list.");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Restarts this activity with the values from the shared preferences as extras. CLEAR_TOP
     * means an existing instance lower in the task is brought forward rather than stacked again.
     * The new instance's onCreate reads these extras first.
     */
    private void openLastReadPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ReaderActivity.this, ReaderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                SharedPreferences settings = getSharedPreferences("sylanix.Annadurai.stories",
                        Context.MODE_PRIVATE);
                intent.putExtra("BOOK_ID", settings.getInt("book", bookId));
                intent.putExtra("SECTION_ID", settings.getInt("section", 1));
                intent.putExtra("CHAPTER_ID", settings.getInt("chapter", 1));
                intent.putExtra("PAGE_ID", settings.getInt("page", 0));
                intent.putExtra("FONT_SIZE", settings.getInt("font_size", 2));
                intent.putExtra("FONT_FACE", settings.getInt("font_face", 0));
                intent.putExtra("BACKGROUND_ID", settings.getInt("background", 1));
                intent.putExtra("SCREEN_ORIENTATION", settings.getBoolean("orientation", false));

                startActivity(intent);
            }
        });
    }

    /**
     * On YES, it writes defaults for chapter, page, font size, face, theme and orientation, and
     * leaves the book and section keys as they are. commit() writes synchronously, so the values
     * are in place before the OK button reopens the reader through openLastReadPage.
     */
    private void resetPreferences() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle("Reset Page Settings");
        builder.setMessage("Do you want to reset the settings to default?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences settings = getSharedPreferences("sylanix.Annadurai.stories",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("chapter", 1);
                editor.putInt("page", 0);
                editor.putInt("font_size", 2);
                editor.putInt("font_face", 0);
                editor.putInt("background", 1);
                editor.putBoolean("orientation", false);
                editor.commit();

                AlertDialog.Builder builder = new AlertDialog.Builder(ReaderActivity.this, R.style.DialogTheme);
                builder.setMessage("Settings have been successfully reset to default.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openLastReadPage();
                    }
                });
                builder.create().show();
            }
        });
        builder.setNegativeButton("NO", null);
        builder.create().show();
    }

    /**
     * Concatenates the scripts of the current page's PARAGRAPH commands, with no separator, and
     * stops once the text passes 256 characters. The check runs after each append, so the result
     * can be longer than 256. It is empty when the page has no paragraphs.
     */
    private String getFirstTwoLinesInPageContent() {
        List<CommandVO> commandVOList = chapterVO.getPages().get(pageId).getCommands();
        String pageContent = "";
        for (int index = 0; index < commandVOList.size(); index++) {
            CommandVO commandVO = commandVOList.get(index);
            if (commandVO.commandType == CommandVO.COMMAND_TYPE.PARAGRAPH) {
                pageContent = pageContent + commandVO.script;
                if (pageContent.length() > 256) {
                    break;
                }
            }
        }
        return pageContent;
    }

    /**
     * Goes through runOnUiThread, so it can be called from download callbacks on any thread.
     * Downloads get a horizontal bar with the given message, and other uses get a spinner with a
     * fixed message. The dialog cannot be cancelled.
     */
    private void showProgress(final boolean isDownload, final String downloadMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDownload) {
                    progressDialog.setMessage(downloadMessage);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                } else {
                    progressDialog.setMessage("சற்று காத்திருக்கவும்..");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    /**
     * Dismisses the progress dialog if it is showing. IllegalArgumentException, thrown when the
     * dialog's window is already detached, is ignored. The first time this runs, it marks the
     * gesture help as shown before starting the guide dialogs, so they appear only once.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                }
                if (!application.hasUserShownGestureHelp()) {
                    application.userHadShownGesturesHelp();
                    showMenuGuideScreen();
                }
            }
        });
    }

    /**
     * While a chapter loads, the pages and menu bar are hidden and the loading layout is shown in
     * their place.
     */
    private void showLoadingView() {
        findViewById(R.id.page_view_animator).setVisibility(View.GONE);
        findViewById(R.id.menu_bar).setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the pages and menu bar. showMenu(0, true) then shows the menu bar briefly and hides
     * it 750 ms after it slides in.
     */
    private void hideLoadingView() {
        findViewById(R.id.page_view_animator).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_ad_loading).setVisibility(View.GONE);

        //Enable Menu Bar
        showMenu(0, true);
    }

    /**
     * Applies the same typeface rule as setFontFace, but to the loading message text.
     */
    private void setLoadingFontFace() {
        if (currentFontFace > 0) {
            String[] fonts = getResources().getStringArray(R.array.font_names);
            loadingTextView.setTypeface(Typeface.createFromAsset(getAssets(), fonts[currentFontFace - 1]));
        } else {
            loadingTextView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Paginates one chapter in the background with the shared paint and the current metrics, and
     * stores the result in chapterVO. onPreExecute and onPostExecute run on the UI thread, so the
     * loading view and the page reveal bracket the work.
     */
    private class BMLLoader extends AsyncTask<String, Void, Boolean> {
        private Context mContext;

        public BMLLoader(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            showLoadingView();
        }

        @Override
        protected Boolean doInBackground(String... uri) {
            try {
                BookMLReader bmlReader = new BookMLReader();
                // Book 1027 reads "section<N>.bml" from the bundled assets, passing an
                // AssetManager. Every other book reads the file from "<filesDir>/<bookId>/" and
                // passes null instead.
                if (bookId == 1027) {
                    bmlReader.init("section" + sectionId + ".bml");
                    chapterVO = bmlReader.loadChapter(chapterId, mContext.getAssets(), paint,
                            screenWidth * 0.94f, screenHeight * 0.96f,
                            titleFontSize, headerFontSize, physicalFontSize, pageHeadingFontSize,
                            lineSpacing, application.getImageContentPath() + "/");
                } else {
                    bmlReader.init(getFilesDir().getAbsolutePath() + "/"
                            + bookId + "/section" + sectionId + ".bml");
                    chapterVO = bmlReader.loadChapter(chapterId, null, paint,
                            screenWidth * 0.94f, screenHeight * 0.96f,
                            titleFontSize, headerFontSize, physicalFontSize, pageHeadingFontSize,
                            lineSpacing, application.getImageContentPath() + "/");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When an ad is allowed, the page stays hidden until the ad listener reveals it.
            // Otherwise the page is revealed at once.
            if (displayAd) {
                loadInterstitialAd();
            } else {
                hideLoadingView();
                setPageToPaperView();
            }
        }
    }

    /**
     * The interstitial is shown as soon as it loads. The page is revealed only when the ad fails
     * to load or is closed, so the loading view covers the reader until then.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                hideLoadingView();
                setPageToPaperView();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                hideLoadingView();
                setPageToPaperView();
            }
        });

        interstitialAd.loadAd(adRequest);

        // Starts the one-minute block on ads right after the request, whatever the request's
        // outcome.
        kickAdTimer();
    }

    /**
     * removeCallbacks keeps only one pending reset, so each call restarts the full 60,000 ms wait
     * before displayAd becomes true again.
     */
    private void kickAdTimer() {
        displayAd = false;
        adTimerHandler.removeCallbacks(adTimerRunnable);
        adTimerHandler.postDelayed(adTimerRunnable, 1000 * 60);
    }

    /**
     * Plain themes set solid colours on the root and loading layouts, the loading text and the
     * engine. Image themes on API 16 and above use a PNG from the files directory. If it is
     * missing, they close the tools dialog, record the asset in downloadable and start a download.
     * Below API 16, where setBackground is unavailable, they use a flat colour instead.
     */
    private void setMode(final LAYOUT currentLayout, final boolean requestDownload) {
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        switch (currentLayout) {
            case DAY:
                rootLayout.setBackgroundColor(Color.WHITE);
                loadingLayout.setBackgroundColor(Color.WHITE);
                loadingTextView.setTextColor(Color.BLACK);
                renderingEngine.setFontColor(Color.BLACK, Color.GRAY);
                break;
            case NIGHT:
                rootLayout.setBackgroundColor(Color.BLACK);
                loadingLayout.setBackgroundColor(Color.BLACK);
                loadingTextView.setTextColor(Color.WHITE);
                renderingEngine.setFontColor(Color.WHITE, Color.GRAY);
                break;
            case SEPIA:
                rootLayout.setBackgroundColor(Color.argb(255, 233, 216, 188));
                loadingLayout.setBackgroundColor(Color.argb(255, 233, 216, 188));
                loadingTextView.setTextColor(Color.argb(255, 89, 65, 43));
                renderingEngine.setFontColor(Color.argb(255, 89, 65, 43), Color.BLACK);
                break;
            case DARK_GREY:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (application.hasLocalAssetFile(getFilesDir().getAbsolutePath(),
                            "bg_dark_grey.png")) {
                        rootLayout.setBackground(getBgDrawable("bg_dark_grey.png"));
                        loadingLayout.setBackground(getBgDrawable("bg_dark_grey.png"));
                    } else {
                        if (readingToolsDialog != null && readingToolsDialog.isShowing()) {
                            readingToolsDialog.dismiss();
                        }
                        downloadable = DOWNLOADABLES.LAYOUT_DARK_GREY;
                        downloadAssets(false);
                        // The early return skips the font colours and the redraw. assetDownloaded
                        // applies the background and colours once the download completes.
                        return;
                    }
                } else {
                    rootLayout.setBackgroundColor(Color.argb(255, 51, 46, 43));
                    loadingLayout.setBackgroundColor(Color.argb(255, 51, 46, 43));
                }
                renderingEngine.setFontColor(Color.argb(255, 149, 147, 143), Color.argb(255, 113, 110, 106));
                loadingTextView.setTextColor(Color.argb(255, 113, 110, 106));
                break;
            case LITE_GREY:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (application.hasLocalAssetFile(getFilesDir().getAbsolutePath(),
                            "bg_lite_grey.png")) {
                        rootLayout.setBackground(getBgDrawable("bg_lite_grey.png"));
                        loadingLayout.setBackground(getBgDrawable("bg_lite_grey.png"));
                    } else {
                        if (readingToolsDialog != null && readingToolsDialog.isShowing()) {
                            readingToolsDialog.dismiss();
                        }
                        downloadable = DOWNLOADABLES.LAYOUT_LITE_GREY;
                        downloadAssets(false);
                        return;
                    }
                } else {
                    rootLayout.setBackgroundColor(Color.argb(255, 204, 196, 190));
                    loadingLayout.setBackgroundColor(Color.argb(255, 204, 196, 190));
                }
                renderingEngine.setFontColor(Color.argb(255, 53, 47, 39), Color.argb(255, 119, 113, 105));
                loadingTextView.setTextColor(Color.argb(255, 119, 113, 105));
                break;
            case GREEN:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (application.hasLocalAssetFile(getFilesDir().getAbsolutePath(),
                            "bg_green.png")) {
                        rootLayout.setBackground(getBgDrawable("bg_green.png"));
                        loadingLayout.setBackground(getBgDrawable("bg_green.png"));
                    } else {
                        if (readingToolsDialog != null && readingToolsDialog.isShowing()) {
                            readingToolsDialog.dismiss();
                        }
                        downloadable = DOWNLOADABLES.LAYOUT_GREEN;
                        downloadAssets(false);
                        return;
                    }
                } else {
                    rootLayout.setBackgroundColor(Color.argb(255, 199, 232, 199));
                    loadingLayout.setBackgroundColor(Color.argb(255, 199, 232, 199));
                }
                renderingEngine.setFontColor(Color.argb(255, 44, 42, 44), Color.argb(255, 122, 135, 122));
                loadingTextView.setTextColor(Color.argb(255, 122, 135, 122));
                break;
            case CLASSIC_PAPER:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (application.hasLocalAssetFile(getFilesDir().getAbsolutePath(),
                            "bg_sepia.png")) {
                        rootLayout.setBackground(getBgDrawable("bg_sepia.png"));
                        loadingLayout.setBackground(getBgDrawable("bg_sepia.png"));
                    } else {
                        if (readingToolsDialog != null && readingToolsDialog.isShowing()) {
                            readingToolsDialog.dismiss();
                        }
                        downloadable = DOWNLOADABLES.LAYOUT_CLASSIC_PAPER;
                        downloadAssets(false);
                        return;
                    }
                } else {
                    rootLayout.setBackgroundColor(Color.argb(255, 212, 192, 157));
                    loadingLayout.setBackgroundColor(Color.argb(255, 212, 192, 157));
                }
                renderingEngine.setFontColor(Color.argb(255, 69, 55, 50), Color.argb(255, 118, 108, 93));
                loadingTextView.setTextColor(Color.argb(255, 69, 55, 50));
                break;
            default:
                break;
        }

        // true from the spinner path, where the pages must be invalidated to show the new colours.
        // At startup, setReaderMode passes false, and the first page draw picks the colours up.
        if (requestDownload) {
            refreshViews();
        }
    }

    /**
     * Reads an image from the app's files directory into a Drawable. Any failure is printed and
     * null is returned, which leaves the caller's view with no background.
     */
    private Drawable getBgDrawable(String assetFile) {
        Drawable d = null;
        try {
            // get input stream
            InputStream ims = new FileInputStream(new File(getFilesDir().getAbsolutePath() + "/" + assetFile));
            // load image as Drawable
            d = Drawable.createFromStream(ims, null);
            ims.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return d;
    }

    /**
     * Does nothing except show a message when offline. Otherwise it builds one downloader whose
     * callbacks hide the progress dialog, show a result message and, after success, apply the
     * recorded asset before resetting downloadable. The URL chosen depends on downloadable, and
     * NONE fetches the full backgrounds bundle.
     */
    private void downloadAssets(boolean isFontDownload) {
        if (AppConstants.isOnline(this)) {

            ZipFileDownloader zipFileDownloader = new ZipFileDownloader(this,
                    isFontDownload
                            ? "fonts.zip"
                            : "bg.zip",
                    isFontDownload
                            ? 143360
                            : 1730000,
                    "", progressDialog, new IZipFileDownloader() {
                @Override
                public void zipFileDownloadCompleted() {
                    hideProgress();
                    showDialog("பதிவிறக்கம் முழுவதுமாக முடிவடைந்தது.");
                    // downloadable is still set at this point, so assetDownloaded knows which
                    // asset to apply. It is reset only afterwards.
                    if (downloadable != DOWNLOADABLES.NONE) {
                        assetDownloaded();
                        downloadable = DOWNLOADABLES.NONE;
                    }
                }

                @Override
                public void zipFileFailed() {
                    hideProgress();
                    showDialog("தயவு செய்து தங்களது இன்டர்நெட்டை சரி பார்க்கவும்.");
                    downloadable = DOWNLOADABLES.NONE;
                }
            });
            if (isFontDownload) {
                zipFileDownloader.execute("http://store.example/store/books/fonts.zip");
                showProgress(true, "எழுத்துருக்கள் முதல் முறையாக பதிவிறக்கம் செய்யப்படுகிறது, சற்று காத்திருக்கவும்.");
            } else {
                if (downloadable == DOWNLOADABLES.LAYOUT_DARK_GREY) {
                    zipFileDownloader.execute("http://store.example/store/books/bg_dark_grey.zip");
                    showProgress(true, "Black Background முதல் முறையாக பதிவிறக்கம் செய்யப்படுகிறது, சற்று காத்திருக்கவும்.");
                } else if (downloadable == DOWNLOADABLES.LAYOUT_CLASSIC_PAPER) {
                    zipFileDownloader.execute("http://store.example/store/books/bg_sepia.zip");
                    showProgress(true, "Paper Background முதல் முறையாக பதிவிறக்கம் செய்யப்படுகிறது, சற்று காத்திருக்கவும்.");
                } else if (downloadable == DOWNLOADABLES.LAYOUT_GREEN) {
                    zipFileDownloader.execute("http://store.example/store/books/bg_green.zip");
                    showProgress(true, "Green Background முதல் முறையாக பதிவிறக்கம் செய்யப்படுகிறது, சற்று காத்திருக்கவும்.");
                } else if (downloadable == DOWNLOADABLES.LAYOUT_LITE_GREY) {
                    zipFileDownloader.execute("http://store.example/store/books/bg_lite_grey.zip");
                    showProgress(true, "Grey Background முதல் முறையாக பதிவிறக்கம் செய்யப்படுகிறது, சற்று காத்திருக்கவும்.");
                } else {
                    zipFileDownloader.execute("http://store.example/store/books/bg.zip");
                    showProgress(true, "Backgrounds பதிவிறக்கம் செய்யப்படுகிறது, சற்று காத்திருக்கவும்.");
                }
            }
        } else {
            showDialog("தயவு செய்து தங்களது இன்டர்நெட்டை சரி பார்க்கவும்.");
        }
    }

    /**
     * Applies the asset that was just downloaded. Fonts reset to page 0 and paginate again. The
     * four image themes set only the root background and the engine colours, and only on API 16
     * and above.
     */
    private void assetDownloaded() {
        switch (downloadable) {
            case FONT_1:
            case FONT_2:
            case FONT_3:
            case FONT_4:
                setFontFace();
                pageId = 0;
                initializeChapter();
                break;
            case LAYOUT_CLASSIC_PAPER:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.root_layout).setBackground(
                            getBgDrawable("bg_sepia.png"));
                    renderingEngine.setFontColor(Color.argb(255, 69, 55, 50), Color.argb(255, 118, 108, 93));
                }
                break;
            case LAYOUT_DARK_GREY:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.root_layout).setBackground(
                            getBgDrawable("bg_dark_grey.png"));
                    renderingEngine.setFontColor(Color.argb(255, 149, 147, 143), Color.argb(255, 113, 110, 106));
                }
                break;
            case LAYOUT_GREEN:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.root_layout).setBackground(
                            getBgDrawable("bg_green.png"));
                    renderingEngine.setFontColor(Color.argb(255, 44, 42, 44), Color.argb(255, 122, 135, 122));
                }
                break;
            case LAYOUT_LITE_GREY:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.root_layout).setBackground(
                            getBgDrawable("bg_lite_grey.png"));
                    renderingEngine.setFontColor(Color.argb(255, 53, 47, 39), Color.argb(255, 119, 113, 105));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts to the UI thread, so download callbacks from other threads can show the message.
     */
    private void showDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReaderActivity.this, R.style.DialogTheme);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.create().show();
            }
        });
    }

    /**
     * Initializes the shared image loader singleton only once per process. It then shows the
     * book's cover image from the store by bookId, cached in memory and on disk, with a fallback
     * drawable on failure. Title and year text come from application.bookData.
     */
    private void loadBannerThumbnail() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(config);
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnFail(R.drawable.no_image)
                .build();

        imageLoader.displayImage("http://store.example/store/books/" + bookId + ".png",
                (ImageView) findViewById(R.id.img_menu_banner), options);

        ((TextView) findViewById(R.id.txt_book_title)).setText(application.bookData.title);
        ((TextView) findViewById(R.id.txt_book_year)).setText(application.bookData.published);
    }

    /**
     * Shows an input dialog, and the positive button passes the typed text to startSearch.
     */
    private void askUserForSearchTerm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);

        View view = this.getLayoutInflater().inflate(R.layout.dialog_search_term, null);
        builder.setView(view);

        final EditText editText = (EditText) view.findViewById(R.id.edt_txt_search_term);
        builder.setTitle("புத்தக தேடல்");
        builder.setMessage("தங்கள் தேடலை ஆங்கிலம் மற்றும் தமிழில் தொடரலாம்.");
        builder.setPositiveButton("தேடு", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startSearch(editText.getText().toString());
            }
        });

        builder.create().show();
    }

    /**
     * Opens the search screen only for at least 4 characters. length() counts UTF-16 units, so a
     * letter written with combining marks counts more than once. Shorter input shows a message
     * instead.
     */
    private void startSearch(String keyWord) {
        if (keyWord != null && keyWord.length() >= 4) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("KEYWORD", keyWord);
            startActivity(intent);
        } else {
            showDialog("குறைந்தபட்சம் நான்கு எழுத்துக்களாவது (தமிழ் அல்லது ஆங்கிலம்) தரவும்.");
        }
    }

}
