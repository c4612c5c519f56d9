/*
 * Runs the app's home screen: a pager with one page per store category, a banner ad, a native ad
 * kept ready for the exit dialog, a rating prompt, menu actions, and a jump back to the last page
 * read. onCreate loads the shelf and store data into the shared application object and builds the
 * pager from it. When the network is up, a background task compares the server's version number
 * with the loaded one. On a mismatch it downloads a new store.json, and the pager is rebuilt from
 * the reloaded data. The exit dialog view and its ad container are shared fields: the ad-load
 * callbacks fill them, and they are replaced each time the dialog closes without exiting.
 */
package com.sylanix.apps.tamil;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylanix.apps.tamil.utils.IZipFileDownloader;
import com.sylanix.apps.tamil.utils.ZipFileDownloader;
import com.sylanix.apps.tamil.view.CategoryFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Home activity; most of its state lives in the ReaderApplication object it shares with other
 * screens.
 */
public class LaunchActivity extends AppCompatActivity {
    /**
     * Unit id used only by displayNativeAd; the banner in initializeAds is requested with its own
     * id.
     */
    private static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    /**
     * Set once in onCreate from getApplication(); holds storeData, the shelf, the download flag
     * and the rating counters this activity reads and changes.
     */
    private ReaderApplication application;
    /**
     * Built once in onCreate as a horizontal, non-cancelable dialog; downloadAssets shows it and
     * hands it to ZipFileDownloader, and both downloader callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-cancelable notice shown while CheckVersionAsyncTask runs; assigned only when the network
     * check passes, which is also the only time the task is started, so onPostExecute always finds
     * it set.
     */
    private AlertDialog messageDialog;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Inflated ahead of time so a native ad can load into it before the user presses back;
     * replaced with a fresh inflation whenever the exit dialog closes without exiting.
     */
    private View exitDialogView;
    private LayoutInflater inflater;
    /**
     * Its first line must be a plain integer; it is compared with application.storeData.version.
     */
    private final String StoreVersionURL = "http://store.example/store/book_store_version.txt";
    /**
     * Fetched only when the remote version differs from the loaded one, and saved as store.json in
     * the app's files directory.
     */
    private final String StoreJSONURL = "http://store.example/store/books/store.json";
    /**
     * Created on the first refreshViewPager call and reused afterwards, so later refreshes rebuild
     * its pages instead of replacing the adapter.
     */
    private SlidingTabAdapter tabAdapter;
    /**
     * The ad container inside exitDialogView; the ad-load listeners put their view here. It is
     * always reassigned together with exitDialogView.
     */
    private LinearLayout parentLayout;

    //Native Ads
    private NativeAppInstallAdView appInstallAdView;
    /**
     * The last views built by the native ad listeners; each successful load replaces them.
     */
    private NativeContentAdView nativeContentAdView;


    /**
     * Order matters here: parentLayout must exist before displayNativeAd, because the load
     * callbacks add into it. The shelf and store JSON must be loaded before refreshViewPager,
     * because the adapter reads storeData.categories. The intent extras are checked last, once the
     * pager exists.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launch);
        application = (ReaderApplication) getApplication();

        //Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //AdMob
        initializeAds();
        // Runs on every create; reusing the same request code and FLAG_UPDATE_CURRENT yields the
        // same PendingIntent, so AlarmManager replaces the earlier alarm instead of stacking a
        // second one.
        registerForLocalNotificationService();

        inflater = getLayoutInflater();
        // Inflated with no parent, since it is attached later through AlertDialog.Builder.setView
        // in onBackPressed.
        exitDialogView = inflater.inflate(R.layout.layout_exit_dialog_summary, null);
        parentLayout = (LinearLayout) exitDialogView.findViewById(R.id.native_ad_layout);
        // Starts an asynchronous load; the ad appears in parentLayout whenever the callback fires,
        // which may be well after onCreate returns.
        displayNativeAd();

        //App ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        toolbar.setTitle("முகப்பு");
        // The overflow icon is tinted with the primary colour and set back, so the menu dots match
        // the title colour.
        Drawable overflowIcon = toolbar.getOverflowIcon();
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
        overflowIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setOverflowIcon(overflowIcon);
        // Makes this toolbar the action bar, so onCreateOptionsMenu inflates its menu into it.
        setSupportActionBar(toolbar);

        // Prepared here so downloadAssets can show it at once; the Tamil message and horizontal
        // style are fixed for every download.
        progressDialog = new ProgressDialog(this, R.style.DialogTheme);
        progressDialog.setMessage("பதிவிறக்கம் செய்யப்படுகிறது...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back cannot close it; only the ZipFileDownloader callbacks dismiss it.
        progressDialog.setCancelable(false);

        //add the packaged book to the shelf
        application.addPackagedBookToShelf();
        //load store-json, depending on whether a local copy is present
        if (application.hasLocalAssetFile(getFilesDir().getAbsolutePath(), "store.json"))
            application.loadStoreJSON(this, false);
        else application.loadStoreJSON(this, true);

        // First call, so this creates the adapter and attaches it to the pager.
        refreshViewPager();
        // A last_read extra sends the user straight to ReaderActivity, skipping the update check,
        // the rating prompt and the open_store and book_marks extras.
        if (getIntent().getStringExtra("last_read") != null) {
            openLastReadPage();
        } else {
            // Shows a blocking notice and starts the version check only when a network connection
            // is reported.
            checkForStoreJSONUpdate();
            //ask user to rate the app when due
            if (application.canRatingNowShown()) showRateNowPopup();
            //open the store tab or the bookmarks when asked by the intent
            if (getIntent().getStringExtra("open_store") != null)
                ((ViewPager) findViewById(R.id.view_pager_store)).setCurrentItem(1);
            else if (getIntent().getStringExtra("book_marks") != null)
                startActivity(new Intent(this, BookmarksActivity.class));
        }
    }

    /**
     * Initializes the AdMob Ads
     */
    private void initializeAds() {
        //Banner Ads
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        // The banner is created in code and added to the ad_banner container in layout_launch.
        LinearLayout layout = (LinearLayout) findViewById(R.id.ad_banner);
        AdView adView = new AdView(this);
        // SMART_BANNER lets the SDK choose the height and fill the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading before addView is fine; the view shows the ad once the request completes.
        adView.loadAd(adRequest);
        layout.addView(adView);
    }

    /**
     * Rebuilds the shelf and pager when another screen has set hasBookDownloaded. The flag is
     * cleared first, so each download causes exactly one refresh. On a normal resume nothing is
     * reloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (application.hasBookDownloaded) {
            application.hasBookDownloaded = false;
            application.refreshShelfCategory();
            refreshViewPager();
        }
    }

    /**
     * The method handles on back pressed event. Instead of finishing the activity and
     * returning to the mobile desktop, The method will confirm the user to exit the application fully.
     */
    @Override
    public void onBackPressed() {
        // Reuses the pre-inflated exitDialogView, so any native ad already loaded into it shows at
        // once. Yes finishes the activity. No and cancel both swap in a fresh view and start a new
        // ad load for the next time. Only No also logs an analytics event.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("தமிழ் காலண்டர் 2017-18");
        builder.setView(exitDialogView);
        // Cancel comes from the back key or a touch outside; like No, it prepares a new view and
        // ad because this one stays attached to the closing dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                inflater = getLayoutInflater();
                exitDialogView = inflater.inflate(R.layout.layout_exit_dialog_summary, null);
                parentLayout = (LinearLayout) exitDialogView.findViewById(R.id.native_ad_layout);
                displayNativeAd();
                /**
                 * Cancel exit call, continue with reading...
                 */
            }
        });
        // The text and buttons come from the current exitDialogView, so a new view gets its
        // listeners on the next back press.
        TextView exitText = (TextView) exitDialogView.findViewById(R.id.exit_text);
        Button exitYesButton = (Button) exitDialogView.findViewById(R.id.exit_yes_button);
        Button exitNoButton = (Button) exitDialogView.findViewById(R.id.exit_no_button);
        exitText.setText("\u0b8e\u0b99\u0bcd\u0b95\u0bb3\u0ba4\u0bc1 \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0baf\u0bbf\u0bb2\u0bcd \u0b87\u0bb0\u0bc1\u0ba8\u0bcd\u0ba4\u0bc1 \u0ba4\u0bbe\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0bb5\u0bc6\u0bb3\u0bbf\u0baf\u0bc7\u0bb1 \u0bb5\u0bbf\u0bb0\u0bc1\u0bae\u0bcd\u0baa\u0bc1\u0b95\u0bbf\u0bb1\u0bc0\u0bb0\u0bcd\u0b95\u0bb3\u0bbe?");

        // The Yes and No buttons belong to the custom view, not to the dialog, so they must
        // dismiss the dialog themselves; the reference is final so the listeners can reach it.
        final AlertDialog alertDialog = builder.create();
        exitYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Calls the overridden finish, which sets RESULT_OK before closing.
                finish();
            }
        });
        exitNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                inflater = getLayoutInflater();
                exitDialogView = inflater.inflate(R.layout.layout_exit_dialog_summary, null);
                parentLayout = (LinearLayout) exitDialogView.findViewById(R.id.native_ad_layout);
                displayNativeAd();
                // Logged as content_type cancelled_on_exit_call under the select_content event;
                // cancelling by back or outside touch logs nothing.
                sendFirebaseEvent("cancelled_on_exit_call");
            }
        });
        alertDialog.show();
    }

    /**
     * Registers one listener for each native format; the server returns one of them, and that
     * listener builds the matching view. The listener writes into whatever parentLayout holds when
     * the ad arrives, so an ad requested for an older exit view lands in the newest one.
     */
    private void displayNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, ADMOB_AD_UNIT_ID);
        //AppInstall
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                // Show the app install ad.
                appInstallAdView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_app_install, null);
                // The app-install layout hides its underline view by default; it is shown here, as
                // it is for content ads.
                appInstallAdView.findViewById(R.id.underline_view).setVisibility(View.VISIBLE);
                TextView bodyTxt = (TextView) appInstallAdView.findViewById(R.id.appinstall_body);
                TextView headlineTxt = (TextView) appInstallAdView.findViewById(R.id.appinstall_headline);
                TextView priceTxt = (TextView) appInstallAdView.findViewById(R.id.appinstall_price);
                TextView storeTxt = (TextView) appInstallAdView.findViewById(R.id.appinstall_store);
                RatingBar starsBar = (RatingBar) appInstallAdView.findViewById(R.id.appinstall_stars);
                // Body, headline, price and store text, and the star bar background, are tinted
                // with the primary colour before the ad data is filled in.
                bodyTxt.setTextColor(getResources().getColor(R.color.colorPrimary));
                headlineTxt.setTextColor(getResources().getColor(R.color.colorPrimary));
                priceTxt.setTextColor(getResources().getColor(R.color.colorPrimary));
                storeTxt.setTextColor(getResources().getColor(R.color.colorPrimary));
                starsBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                populateAppInstallAdView(appInstallAd, appInstallAdView);
                // Clears any earlier ad so the container never holds more than one.
                if (parentLayout.getChildCount() > 0) {
                    parentLayout.removeAllViews();
                }
                parentLayout.addView(appInstallAdView);
            }
        });
        //Content
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                // Show the content ad.
                nativeContentAdView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_content_view, null);
                nativeContentAdView.findViewById(R.id.underline_view).setVisibility(View.VISIBLE);
                populateContentAdView(contentAd, nativeContentAdView);

                if (parentLayout.getChildCount() > 0) {
                    parentLayout.removeAllViews();
                }
                parentLayout.addView(nativeContentAdView);
            }
        });

        // The builder fixes the unit id and both format listeners; loadAd starts the request, and
        // results arrive through those listeners.
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view, fills in the assets every app-install ad
     * carries, and hides optional ones that are absent. setNativeAd comes last, after every view
     * is registered and filled.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        // Some assets are guaranteed to be in every NativeAppInstallAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());
        // The layout has both a MediaView and an ImageView; this code always uses the image and
        // hides the media view.
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);
        adView.setImageView(mainImageView);
        mediaView.setVisibility(View.GONE);
        // Set the image asset, image view, and media content view.
        mainImageView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
        // These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
        // check before trying to display them.
        if (nativeAppInstallAd.getPrice() == null) {
            // INVISIBLE keeps the price's space in the layout, so other assets don't shift when it
            // is missing; store and stars follow the same rule.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }
        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }
        // Example: a rating of 4.5 is set on the RatingBar as 4.5f and the bar made visible; a
        // null rating hides the bar.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same pattern as the app-install ad. The headline, body, call to action and advertiser are
     * always filled. The main image is set only when the image list is non-empty, and the logo is
     * shown only when present.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Some assets are guaranteed to be in every NativeContentAd.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // With an empty list the image view keeps whatever the layout gives it; no index 0 is
        // read.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Every event goes out as select_content, with the given name as the content_type value, so
     * the names show up as parameter values, not as separate event types.
     */
    private void sendFirebaseEvent(String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", eventName);
        firebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Shown from onCreate when the application reports it is due. Rate opens the store listing and
     * marks the user as rated. Later calls resetTotalTimesOpened. Not interested marks the user as
     * denied. Cancel only logs an event and leaves the application's rating state as it was.
     */
    private void showRateNowPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_rate_us, null);
        builder.setView(view);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sendFirebaseEvent("RATENOW_CANCEL");
            }
        });
        final AlertDialog alertDialog = builder.create();
        TextView btnRateNow = (TextView) view.findViewById(R.id.btn_dialog_rate_now);
        btnRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFirebaseEvent("RATENOW_RATE");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                // Recorded after the store activity is started; there is no check that the user
                // actually rated.
                application.setUserRated();
                alertDialog.dismiss();
            }
        });
        TextView btnRateLater = (TextView) view.findViewById(R.id.btn_dialog_rate_later);
        btnRateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFirebaseEvent("RATENOW_LATER");
                application.resetTotalTimesOpened();
                alertDialog.dismiss();
            }
        });
        TextView btnNotInterested = (TextView) view.findViewById(R.id.btn_dialog_not_interested);
        btnNotInterested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFirebaseEvent("RATENOW_NO");
                application.setUserDenied();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * On the first call it creates the adapter, fills it and attaches it. Later calls rebuild its
     * fragment list from the current storeData and notify the pager. Because getItemPosition
     * returns POSITION_NONE, every existing page is then dropped and rebuilt.
     */
    private void refreshViewPager() {
        ViewPager viewPagerSlider = (ViewPager) findViewById(R.id.view_pager_store);
        if (tabAdapter == null) {
            tabAdapter = new SlidingTabAdapter(getSupportFragmentManager());
            // init must run before setAdapter, because the pager calls getCount at once and
            // fragments is null until init fills it.
            tabAdapter.init();
            viewPagerSlider.setAdapter(tabAdapter);
        } else {
            tabAdapter.init();
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every close of this activity, including the Yes button and alertUser with closeIt set,
     * reports RESULT_OK with an empty intent to any caller that started it for a result.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_bar_menus, menu);
        return true;
    }

    /**
     * Each handled item does its action, and the method still falls through to super, whose return
     * value is passed back. Unknown ids do nothing here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_search:
                askUserForSearchTerm();
                break;
            case R.id.action_more_apps:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:Example+Publisher"));
                startActivity(intent);
                break;
            case R.id.action_facebook:
                // newFacebookIntent picks the app or the browser form of the page URL.
                startActivity(newFacebookIntent(getPackageManager(), "https://www.facebook.com/examplepage"));
                break;
            case R.id.action_mail:
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject is
                // built from the app_name string.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@app.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - Suggestions");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi Developer, \n");
                startActivity(emailIntent);
                break;
            case R.id.action_bookmark:
                startActivity(new Intent(this, BookmarksActivity.class));
                break;
            case R.id.action_last_read:
                openLastReadPage();
                break;
            case R.id.action_rate_app:
                Intent appIntent = new Intent(Intent.ACTION_VIEW);
                appIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(appIntent);
                break;
            case R.id.action_help:
                // Help dialog with three buttons: the positive one opens this app's store page,
                // the neutral one sends feedback email, and the negative one lists the publisher's
                // apps. Cancelling does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
                builder.setTitle("உங்கள் மேலான உதவி!");
                builder.setMessage("\u0ba4\u0bbe\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0ba4\u0baf\u0bb5\u0bc1\u0b95\u0bc2\u0bb0\u0bcd\u0ba8\u0bcd\u0ba4\u0bc1 \u0b95\u0bc0\u0bb4\u0bcd\u0b95\u0ba3\u0bcd\u0b9f \u0bb5\u0bb4\u0bbf\u0b95\u0bb3\u0bbf\u0bb2\u0bcd \u0b8e\u0ba9\u0b95\u0bcd\u0b95\u0bc1 \u0b89\u0ba4\u0bb5\u0bbf \u0b9a\u0bc6\u0baf\u0bcd\u0baf\u0bb5\u0bc1\u0bae\u0bcd. \u0b8e\u0ba9\u0ba4\u0bc1 \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0b95\u0bcd\u0b95\u0bc1 5 \u0ba8\u0b9f\u0bcd\u0b9a\u0ba4\u0bcd\u0ba4\u0bbf\u0bb0 \u0bae\u0ba4\u0bbf\u0baa\u0bcd\u0baa\u0bbf\u0b9f\u0bb2\u0bbe\u0bae\u0bcd, \u0b85\u0bb2\u0bcd\u0bb2\u0ba4\u0bc1 \u0ba4\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0b95\u0bb0\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1\u0b95\u0bcd\u0b95\u0bb3\u0bc8 \u0bae\u0bbf\u0ba9\u0bcd\u0ba9\u0b9e\u0bcd\u0b9a\u0bb2\u0bcd \u0bae\u0bc2\u0bb2\u0bae\u0bcd \u0ba4\u0bc6\u0bb0\u0bbf\u0bb5\u0bbf\u0b95\u0bcd\u0b95\u0bb2\u0bbe\u0bae\u0bcd, \u0b85\u0bb2\u0bcd\u0bb2\u0ba4\u0bc1 \u0b8e\u0ba9\u0ba4\u0bc1 \u0baa\u0bbf\u0bb1 \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0b95\u0bb3\u0bc8 \u0baa\u0ba4\u0bbf\u0bb5\u0bbf\u0bb1\u0b95\u0bcd\u0b95\u0bae\u0bcd \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b89\u0baa\u0baf\u0bcb\u0b95\u0bbf\u0b95\u0bcd\u0b95\u0bb2\u0bbe\u0bae\u0bcd.");
                builder.setPositiveButton("\u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0baf\u0bc8 \u0bae\u0ba4\u0bbf\u0baa\u0bcd\u0baa\u0bbf\u0b9f\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                });
                builder.setNeutralButton("கருத்துக்களை அனுப்புங்கள்", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "feedback@app.example", null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - Suggestions");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi Developer, \n");
                        startActivity(emailIntent);
                    }
                });
                builder.setNegativeButton("\u0b8e\u0bae\u0ba4\u0bc1 \u0baa\u0bbf\u0bb1 \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0b95\u0bb3\u0bcd", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=pub:Example+Publisher"));
                        startActivity(intent);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                builder.create().show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reads the saved reading position from the named preferences file. A book of -1, the default
     * when nothing has been saved, shows an alert. Otherwise the saved position and display
     * settings are passed to ReaderActivity. Example: with only book=3 saved, the extras are
     * BOOK_ID 3, SECTION_ID 1, CHAPTER_ID 1, PAGE_ID 0, FONT_SIZE 2, FONT_FACE 0, BACKGROUND_ID 0
     * and SCREEN_ORIENTATION false.
     */
    private void openLastReadPage() {
        SharedPreferences preferences = getSharedPreferences("sylanix.Annadurai.stories",
                Context.MODE_PRIVATE);
        //open the last read page
        int lastReadBook = preferences.getInt("book", -1);
        if (lastReadBook == -1)
            alertUser("No last read page", "\u0ba4\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0b95\u0b9f\u0bc8\u0b9a\u0bbf\u0baf\u0bbe\u0b95 \u0b8e\u0ba8\u0bcd\u0ba4 \u0baa\u0bc1\u0ba4\u0bcd\u0ba4\u0b95\u0bae\u0bc1\u0bae\u0bcd \u0b87\u0ba8\u0bcd\u0ba4 \u0b9a\u0bc6\u0baf\u0bb2\u0bbf\u0baf\u0bbf\u0bb2\u0bcd \u0baa\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0bb5\u0bbf\u0bb2\u0bcd\u0bb2\u0bc8.", false);
        else {
            // Hands the book to the application before the reader activity starts.
            application.setBookData(lastReadBook);
            Intent intent = new Intent(this, ReaderActivity.class);
            intent.putExtra("BOOK_ID", lastReadBook);
            intent.putExtra("SECTION_ID", preferences.getInt("section", 1));
            intent.putExtra("CHAPTER_ID", preferences.getInt("chapter", 1));
            intent.putExtra("PAGE_ID", preferences.getInt("page", 0));
            intent.putExtra("FONT_SIZE", preferences.getInt("font_size", 2));
            intent.putExtra("FONT_FACE", preferences.getInt("font_face", 0));
            intent.putExtra("BACKGROUND_ID", preferences.getInt("background", 0));
            intent.putExtra("SCREEN_ORIENTATION", preferences.getBoolean("orientation", false));
            startActivity(intent);
        }
    }

    /**
     * Displays facebook page link
     *
     * @param pm  PackageManager to check current facebook app status
     * @param url the facebook page URL
     * @return the new intent for facebook profile page
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Asks the user to enter the search term
     */
    private void askUserForSearchTerm() {
        // The dialog has only a search button; the EditText is read when it is clicked, and
        // dismissing the dialog discards the text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_search_term, null);
        builder.setView(view);
        final EditText edtTxtSearchTerm = (EditText) view.findViewById(R.id.edt_txt_search_term);
        builder.setTitle("புத்தக தேடல்");
        builder.setMessage("தங்கள் தேடலை ஆங்கிலம் மற்றும் தமிழில் தொடரலாம்.");
        builder.setPositiveButton("தேடு", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getText().toString() never returns null, so startSearch only ever gets null from
                // other callers.
                startSearch(edtTxtSearchTerm.getText().toString());
            }
        });
        builder.create().show();
    }

    /**
     * Starts the search result activity. It will validate the passed user given search term
     *
     * @param searchTerm The keyword to be searched in the books
     */
    private void startSearch(String searchTerm) {
        //validate search term presence and length (at least 4)
        if (searchTerm == null || searchTerm.length() < 4)
            alertUser("தேடல் சரியில்லை", "\u0b95\u0bc1\u0bb1\u0bc8\u0ba8\u0bcd\u0ba4\u0baa\u0b9f\u0bcd\u0b9a\u0bae\u0bcd \u0ba8\u0bbe\u0ba9\u0bcd\u0b95\u0bc1 \u0b8e\u0bb4\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1\u0b95\u0bcd\u0b95\u0bb3\u0bbe\u0bb5\u0ba4\u0bc1 (\u0ba4\u0bae\u0bbf\u0bb4\u0bcd \u0b85\u0bb2\u0bcd\u0bb2\u0ba4\u0bc1 \u0b86\u0b99\u0bcd\u0b95\u0bbf\u0bb2\u0bae\u0bcd) \u0ba4\u0bb0\u0bb5\u0bc1\u0bae\u0bcd.", false);
        else {
            // Reached only for terms of 4 or more chars by String.length(). Example: "abc" (3)
            // shows the alert, while "book" (4) opens SearchActivity with KEYWORD set. Tamil vowel
            // signs are separate chars, so they count toward the length.
            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra("KEYWORD", searchTerm);
            startActivity(searchIntent);
        }
    }

    /**
     * Downloads the fonts or the backgrounds zip file, showing the progress to the user.
     */
    private void downloadAssets(boolean isFontsFile) {
        // Picks the zip name, URL and numeric argument for either fonts or backgrounds, and passes
        // them to ZipFileDownloader with the shared progressDialog. The completed and failed
        // callbacks both just dismiss the progress dialog.
        ZipFileDownloader zipFileDownloader = new ZipFileDownloader(this,
                isFontsFile ? "fonts.zip" : "bg.zip",
                isFontsFile ? 143360 : 1_730_000,
                "", progressDialog, new IZipFileDownloader() {
            @Override
            public void zipFileDownloadCompleted() {
                progressDialog.dismiss();
            }

            @Override
            public void zipFileFailed() {
                progressDialog.dismiss();
            }
        });
        if (isFontsFile)
            zipFileDownloader.execute("http://store.example/store/books/fonts.zip");
        else
            zipFileDownloader.execute("http://store.example/store/books/bg.zip");
        // Shown after execute, which is called from the main thread, so the dialog is up before
        // any background progress arrives.
        progressDialog.show();
    }

    /**
     * Shows an alert dialog to the user.
     *
     * @param title   the text to display to the user
     * @param message the text to display as description to the user.
     * @param closeIt Flag to indicate the app should be closed on button click
     */
    private void alertUser(String title, String message, final boolean closeIt) {
        // Single-button alert; with closeIt true, the OK button also finishes the activity. Every
        // caller in this class passes false.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("சரி", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (closeIt)
                    finish();
            }
        });
        builder.create().show();
    }

    /**
     * Offline, nothing happens: no notice, no task, and the data loaded in onCreate stays as is.
     * Online, the non-cancelable notice stays up until onPostExecute dismisses it, whatever the
     * result.
     */
    private void checkForStoreJSONUpdate() {
        //check for json update
        if (application.hasConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setTitle("\u0b9a\u0bb1\u0bcd\u0bb1\u0bc1 \u0b95\u0bbe\u0ba4\u0bcd\u0ba4\u0bbf\u0bb0\u0bc1\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd");
            builder.setMessage("\u0baa\u0bc1\u0ba4\u0bbf\u0baf \u0baa\u0bc1\u0ba4\u0bcd\u0ba4\u0b95\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0b8f\u0ba4\u0bc7\u0ba9\u0bc1\u0bae\u0bcd \u0b89\u0bb3\u0bcd\u0bb3\u0ba4\u0bbe \u0b8e\u0ba9\u0bcd\u0bb1\u0bc1 \u0baa\u0bbe\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bbf\u0bb1\u0bcb\u0bae\u0bcd..");
            builder.setCancelable(false);
            messageDialog = builder.create();
            messageDialog.show();
            new CheckVersionAsyncTask().execute();
        }
    }

    /**
     * Configure a Service to send notification automatically for every 12 Hours
     */
    private void registerForLocalNotificationService() {
        Intent intent = new Intent(getApplicationContext(), NotificationService.class);
        // Request code 125541 and the service intent identify this PendingIntent;
        // FLAG_UPDATE_CURRENT keeps that identity while updating any extras.
        final PendingIntent pIntent = PendingIntent.getService(this, 125541, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long firstMillis = SystemClock.elapsedRealtime();
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        long interval = AlarmManager.INTERVAL_HALF_DAY;
        // First fire is one half day after now on the since-boot clock, then every half day.
        // WAKEUP wakes the device, and inexact lets the system shift delivery to batch it with
        // other alarms.
        alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstMillis + interval, interval, pIntent);
    }

    /**
     * Runs on a worker thread and returns SUCCESS when versions match, REFRESH after saving a new
     * store.json, and FAILURE on any exception. onPostExecute acts only on REFRESH.
     */
    private class CheckVersionAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;

            FileWriter writer = null;
            BufferedWriter bufferedWriter = null;
            try {
                URL url = new URL(StoreVersionURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                // These 6-second connect and read limits apply only to the version request; the
                // second connection sets none.
                urlConnection.setConnectTimeout(6000);
                urlConnection.setReadTimeout(6000);
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                String text;
                // An empty body leaves version at -1, which differs from any other loaded version
                // and so triggers a download. A non-numeric first line throws
                // NumberFormatException and ends in FAILURE. Example: a server reply of 8 with
                // version 7 loaded downloads the JSON; a reply of 7 returns SUCCESS.
                int version = -1;
                if ((text = bufferedReader.readLine()) != null)
                    version = Integer.parseInt(text);
                if (version != application.storeData.version) {
                    // The same variables are reused for the second request, so the version stream
                    // is closed and its connection released first.
                    bufferedReader.close();
                    urlConnection.disconnect();
                    urlConnection = (HttpURLConnection) (new URL(StoreJSONURL).openConnection());
                    urlConnection.connect();
                    inputStream = urlConnection.getInputStream();
                    inputStreamReader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(inputStreamReader);

                    // Written beside the local copy and moved over it once whole, so a broken
                    // download keeps the old one.
                    File partFile = new File(getFilesDir().getAbsolutePath() + "/store.json.part");
                    writer = new FileWriter(partFile);
                    bufferedWriter = new BufferedWriter(writer);
                    while ((text = bufferedReader.readLine()) != null) {
                        // Lines are rewritten with the platform separator, so the saved file's
                        // line endings may differ from the server's.
                        bufferedWriter.write(text + System.getProperty("line.separator"));
                    }
                    try {
                        bufferedReader.close();
                        inputStreamReader.close();
                        if (inputStream != null)
                            inputStream.close();
                        if (urlConnection != null)
                            urlConnection.disconnect();
                        bufferedWriter.close();
                        writer.close();
                        // The rename happens after the writers are closed, so the full, flushed
                        // file replaces store.json.
                        partFile.renameTo(new File(getFilesDir().getAbsolutePath() + "/store.json"));
                    } catch (Exception ignored) {
                    }
                    // Nulled so the finally block does not close these again.
                    bufferedReader = null;
                    inputStreamReader = null;
                    inputStream = null;
                    urlConnection = null;
                    bufferedWriter = null;
                    writer = null;
                    return "REFRESH";
                }
                return "SUCCESS";
            } catch (Exception e) {
                // Logs every failure, network or parsing, under the WHILOGS tag before returning
                // FAILURE.
                Log.e("WHILOGS", "EXCEPTION", e);
                return "FAILURE";

            } finally {
                // On the SUCCESS and FAILURE paths, this closes whatever is still open, from the
                // first or second connection; close errors are swallowed.
                try {
                    if (bufferedReader != null)
                        bufferedReader.close();
                    if (inputStreamReader != null)
                        inputStreamReader.close();
                    if (inputStream != null)
                        inputStream.close();
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    if (bufferedWriter != null)
                        bufferedWriter.close();
                    if (writer != null)
                        writer.close();
                } catch (Exception e1) {
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so the dialog and the pager can be touched here.
            messageDialog.dismiss();
            if (s == "REFRESH") {
                // Reloads from the local file just written, with the same false flag onCreate uses
                // when a local copy exists, and then rebuilds the pages.
                application.loadStoreJSON(LaunchActivity.this, false);
                refreshViewPager();
            }
        }
    }

    /**
     * One CategoryFragment per entry in application.storeData.categories. The page count and pages
     * come from the fragments list built by init, while titles are read directly from storeData.
     */
    private class SlidingTabAdapter extends FragmentStatePagerAdapter {
        private List<CategoryFragment> fragments;

        public SlidingTabAdapter(FragmentManager fm) {
            super(fm);
        }

        private void init() {
            // A new list each time, so pages from older store data are not kept; the old fragments
            // are released once the pager drops them.
            fragments = new ArrayList<>();
            for (int i = 0; i < application.storeData.categories.size(); i++) {
                CategoryFragment fragment = new CategoryFragment();
                // The category object is handed to the fragment before it is added to the pager.
                fragment.setCategoryData(application.storeData.categories.get(i));
                fragments.add(fragment);
            }
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        // Every page is made anew on a refresh, so the new fragments and categories show
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same index as the fragment init built from that category, so each title
            // matches its page.
            return application.storeData.categories.get(position).title;
        }
    }
}
