/*
 * Keeps the parsed store catalog and the selected book in shared fields, and wraps
 * SharedPreferences for the rating prompt, the exit popup index, the gesture help flag, the
 * reading shelf and bookmarks. On start it registers a job creator and schedules the daily
 * notification job. loadStoreJSON builds storeData from store.json, either from assets or from
 * internal files, in this order: a shelf category when the shelf preference lists ids, then the
 * store's categories, then a promotions category. setBookData and refreshShelfCategory only search
 * that list, so loadStoreJSON must run first. The shelf preference is one string of records joined
 * by "~~", with fields split by "~" and the book id first.
 */
package com.sylanix.apps.tamil;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evernote.android.job.JobManager;
import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.data.BookMeta;
import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.data.CategoryData;
import com.sylanix.apps.tamil.data.SectionMeta;
import com.sylanix.apps.tamil.data.StoreData;
import com.sylanix.apps.tamil.notif.DailyNotificationJob;
import com.sylanix.apps.tamil.notif.DailyNotificationJobCreator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderApplication extends Application {
    /**
     * Points at an entry inside storeData's category lists, so changes made through it are seen by
     * every category that holds the same object.
     */
    public BookData bookData;

    public boolean hasBookDownloaded = false;
    /**
     * Replaced with a new object on every loadStoreJSON call; a parse failure leaves it holding
     * whatever fields were set before the error.
     */
    public StoreData storeData;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on every process start, so the creator is registered and scheduleJob is called on
        // each launch, not only on install.
        JobManager.create(this).addJobCreator(new DailyNotificationJobCreator());
        DailyNotificationJob.scheduleJob();
    }

    /**
     * Counts launches per installed version and returns true on the launch after the counter has
     * passed 1. Trace for a new version: the first call stores the version and sets the counter to
     * 1, returning false. The next call finds 1, stores 2 and returns false. The third call finds
     * 2, resets the counter to 0 and returns true. After that it returns true again every third
     * call. A rated or denied flag stops it until the version code rises, and any exception
     * returns false.
     */
    public boolean canRatingNowShown() {
        SharedPreferences prefs = getSharedPreferences("sylanix.Annadurai.stories", Context.MODE_PRIVATE);
        try {
            //Handling app update
            int cVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // A missing key reads as 0, so a first install takes the update branch below like any
            // upgrade.
            int lVersionCode = prefs.getInt(AppConstants.RATEUS_APP_CURRENT_VERSION_NO, 0);
            if (cVersionCode > lVersionCode) {
                resetRateusParams();
                // Must come after resetRateusParams, which writes 0 to the same counter; both
                // edits are applied in call order, so 1 is the value that stays.
                setTotalTimesOpened(1);
            } else {
                boolean hasRated = prefs.getBoolean(AppConstants.RATEUS_HAS_USER_RATED, false);
                boolean hasDenied = prefs.getBoolean(AppConstants.RATEUS_HAS_USER_DENIED, false);
                int totalTimes = prefs.getInt(AppConstants.RATEUS_TOTAL_TIMES_OPENED, 0);
                if (!hasRated && !hasDenied && totalTimes > 1) {
                    resetTotalTimesOpened();
                    return true;
                } else {
                    // Pre-increment stores the next count, for example 1 becomes 2.
                    setTotalTimesOpened(++totalTimes);
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following read in this process already sees 0.
     */
    public void resetTotalTimesOpened() {
        SharedPreferences prefsEditor = getSharedPreferences("sylanix.Annadurai.stories", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsEditor.edit();
        editor.putInt(AppConstants.RATEUS_TOTAL_TIMES_OPENED, 0);
        editor.apply();
    }

    /**
     * Once set, canRatingNowShown returns false until resetRateusParams clears the flag for a
     * newer version.
     */
    public void setUserRated() {
        SharedPreferences prefsEditor = getSharedPreferences("sylanix.Annadurai.stories", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsEditor.edit();
        editor.putBoolean(AppConstants.RATEUS_HAS_USER_RATED, true);
        editor.apply();
    }

    public void setUserDenied() {
        SharedPreferences prefsEditor = getSharedPreferences("sylanix.Annadurai.stories", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsEditor.edit();
        editor.putBoolean(AppConstants.RATEUS_HAS_USER_DENIED, true);
        editor.apply();
    }

    public int getTotalTimesOpened() {
        SharedPreferences prefs = getSharedPreferences("sylanix.Annadurai.stories", Context.MODE_PRIVATE);
        return prefs.getInt(AppConstants.RATEUS_TOTAL_TIMES_OPENED, 0);
    }

    public void setTotalTimesOpened(int times) {
        SharedPreferences prefsEditor = getSharedPreferences("sylanix.Annadurai.stories", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsEditor.edit();
        editor.putInt(AppConstants.RATEUS_TOTAL_TIMES_OPENED, times);
        editor.apply();
    }

    /**
     * If the package lookup fails, no version is stored, so the next canRatingNowShown call sees
     * an older version again and resets once more.
     */
    private void resetRateusParams(){
        SharedPreferences prefsEditor = getSharedPreferences("sylanix.Annadurai.stories", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsEditor.edit();
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            editor.putInt(AppConstants.RATEUS_APP_CURRENT_VERSION_NO, pInfo.versionCode);
        } catch (Exception ex) {
        }
        editor.putBoolean(AppConstants.RATEUS_HAS_USER_RATED, false);
        editor.putBoolean(AppConstants.RATEUS_HAS_USER_DENIED, false);
        editor.putInt(AppConstants.RATEUS_TOTAL_TIMES_OPENED, 0);
        editor.apply();
    }


    public int getExitPopupIndex() {
        // Uses a different preferences file from the rating and shelf keys.
        SharedPreferences prefs = getSharedPreferences("sylanix.tamil.calendar", Context.MODE_PRIVATE);
        return prefs.getInt(AppConstants.EXIT_POPUP_SHOWN_INDEX, 0);
    }

    public void setExitPopupIndex(int index) {
        SharedPreferences prefsEditor = getSharedPreferences("sylanix.tamil.calendar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsEditor.edit();
        editor.putInt(AppConstants.EXIT_POPUP_SHOWN_INDEX, index);
        // commit writes synchronously, unlike the apply calls elsewhere; its boolean result is
        // ignored.
        editor.commit();
    }

    /**
     * The result lies between lower inclusive and upper exclusive; for example (1, 5) gives 1 to
     * 4. Random.nextInt throws IllegalArgumentException when upper is not greater than lower.
     */
    public int getRandomNo(int lower, int upper) {
        Random r = new Random();
        return r.nextInt(upper - lower) + lower;
    }

    public boolean hasUserShownGestureHelp() {
        SharedPreferences prefs = getSharedPreferences("sylanix.Annadurai.stories", MODE_PRIVATE);
        return prefs.getBoolean("USER_HAD_SHOWN_GESTURES_HELP", false);
    }

    public void userHadShownGesturesHelp() {
        SharedPreferences prefsEditor = getSharedPreferences("sylanix.Annadurai.stories", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefsEditor.edit();
        editor.putBoolean("USER_HAD_SHOWN_GESTURES_HELP", true);
        editor.apply();
    }

    /**
     * Joins the parts with "/", so basePath should not already end with a separator.
     */
    public boolean hasLocalAssetFile(String basePath, String fileName) {
        File localFile = new File(basePath + "/" + fileName);
        return localFile.exists();
    }

    /**
     * Linear search through every category and returns the first book with a matching id. The
     * shelf category comes first, but it holds the same BookData objects as the store categories,
     * so the match is the same object either way. If storeData is null or nothing matches,
     * bookData keeps its old value.
     */
    public void setBookData(int bookId) {
        if (storeData != null) {
            for (int i = 0; i < storeData.categories.size(); i++) {
                CategoryData category = storeData.categories.get(i);
                for (int j = 0; j < category.books.size(); j++) {
                    BookData data = category.books.get(j);
                    if (data.id == bookId) {
                        bookData = data;
                        return;
                    }
                }
            }
        }
    }

    public void addPackagedBookToShelf(){
        SharedPreferences prefs = getSharedPreferences("sylanix.Annadurai.stories", MODE_PRIVATE);
        // Seeds the record only when the key is absent. A shelf that was saved later, even as an
        // empty string, is not reseeded.
        if (!prefs.contains("APP_PREF_ALL_READS")) {
            SharedPreferences.Editor editor = prefs.edit();
            // A single shelf record whose first field is the packaged book id 1027, the book that
            // loadMenuData reads from assets.
            editor.putString("APP_PREF_ALL_READS", "1027~1~1~0~0~2~0~false");
            editor.apply();
        }
    }

    /**
     * Rebuilds the shelf in place after the shelf preference changes. It keeps the first shelf
     * book, then appends the stored ids in reverse order. Example: with ids [1027, 15, 22], the
     * books become [first book, 22, 15]. This needs storeData to be loaded whenever the shelf is
     * not empty.
     */
    public void refreshShelfCategory() {
        List<Integer> shelfBookIds = getShelfBookIds();
        if (shelfBookIds.size() > 0) {
            CategoryData shelfCategory = storeData.categories.get(0);
            // Index 0 is a shelf only when loadStoreJSON found shelf ids, so the flag is checked
            // before the list is rebuilt.
            if (shelfCategory.isShelf && shelfCategory.books.size() > 0) {
                BookData packageBookData = shelfCategory.books.get(0);
                shelfCategory.books.clear();
                shelfCategory.books.add(packageBookData);
                for (int i = shelfBookIds.size() - 1; i >= 0; i--) {
                    int bookId = shelfBookIds.get(i);
                    boolean isBreak = false;
                    // Starts at 1 to skip the shelf itself. Because id 1027 is kept out of the
                    // store categories, an id of 1027 in the shelf list finds no match and is not
                    // added twice.
                    for (int j = 1; j < storeData.categories.size(); j++) {
                        CategoryData category = storeData.categories.get(j);
                        for (int k = 0; k < category.books.size(); k++) {
                            BookData book = category.books.get(k);
                            if (book.id == bookId) {
                                shelfCategory.books.add(book);
                                isBreak = true;
                                break;
                            }
                        }
                        if (isBreak) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the whole file into one string, parses the Books array into BookData objects, then
     * builds the categories by id lookup against that list. Books that no category names are not
     * placed anywhere.
     */
    public void loadStoreJSON(Context context, boolean isAssetsFile) {
        storeData = new StoreData();

        BufferedReader reader = null;
        InputStreamReader isr = null;
        InputStream is = null;
        try {
            // The asset copy is the bundled catalog; otherwise the copy in the app's files
            // directory is read.
            if (isAssetsFile) {
                is = context.getAssets().open("store.json");
            } else {
                is = new FileInputStream(context.getFilesDir().getAbsolutePath() + "/store.json");
            }
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            StringBuilder jsonString = new StringBuilder();
            String line;
            // readLine drops line breaks and the lines are joined with no separator, which JSON
            // parsing does not need.
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }

            try {
                JSONObject obj = new JSONObject(jsonString.toString());
                // A missing key throws JSONException, which is caught below, so storeData keeps
                // only what was set before the error.
                storeData.version = obj.getInt("version");
                storeData.categories = new ArrayList<>();

                //READ BOOK DATA
                JSONArray bookDataArray = obj.getJSONArray("Books");
                List<BookData> allBooks = new ArrayList<>();
                for (int i = 0; i < bookDataArray.length(); i++) {
                    BookData book = new BookData();
                    book.setData(bookDataArray.getJSONObject(i));
                    allBooks.add(book);
                }

                //READ ALL CATEGORY
                List<Integer> allBooksIdsInShelf = getShelfBookIds();
                // With no stored shelf ids there is no shelf category, and the store categories
                // start at index 0.
                if (allBooksIdsInShelf.size() > 0) {
                    CategoryData shelfCategory = new CategoryData();
                    shelfCategory.title = "தங்கள் லைப்ரரி";
                    shelfCategory.desc = "";
                    shelfCategory.books = new ArrayList<>();
                    shelfCategory.isShelf = true;
                    shelfCategory.isAppsCategory = false;

                    // Books are added in shelf order, not catalog order; a shelf id with no
                    // matching book is skipped.
                    for (int i = 0; i < allBooksIdsInShelf.size(); i++) {
                        for (int j = 0; j < allBooks.size(); j++) {
                            if (allBooksIdsInShelf.get(i) == allBooks.get(j).id) {
                                shelfCategory.books.add(allBooks.get(j));
                            }
                        }
                    }

                    storeData.categories.add(shelfCategory);
                }

                JSONArray categoryDataArray = obj.getJSONArray("Categories");
                for (int i = 0; i < categoryDataArray.length(); i++) {
                    CategoryData category = new CategoryData();
                    // Added to the list before its fields are filled, so a JSON error partway
                    // through leaves a half-filled category in storeData.
                    storeData.categories.add(category);

                    JSONObject categoryDic = categoryDataArray.getJSONObject(i);
                    category.title = categoryDic.getString("name");
                    category.desc = categoryDic.getString("desc");
                    category.books = new ArrayList<>();
                    category.isAppsCategory = false;
                    category.isShelf = false;

                    JSONArray bookIdsArray = categoryDic.getJSONArray("book_ids");
                    for (int j = 0; j < bookIdsArray.length(); j++) {
                        int bookId = bookIdsArray.getInt(j);
                        for (int k = 0; k < allBooks.size(); k++) {
                            // The packaged book is left out of every store category, so it appears
                            // only on the shelf.
                            if (allBooks.get(k).id == bookId && allBooks.get(k).id!= 1027) {
                                category.books.add(allBooks.get(k));
                            }
                        }
                    }
                }

                //READ APP CATEGORY
                JSONArray appCategoryArray = obj.getJSONArray("Promotions");
                // Always the last category when parsing succeeds; its entries are app promotions
                // parsed with setAppData, not books.
                CategoryData appCategory = new CategoryData();
                appCategory.title = "எமது பிற செயலிகள்";
                appCategory.desc = "எமது பிற செயலிகள் தொகுப்பு";
                appCategory.books = new ArrayList<BookData>();
                appCategory.isAppsCategory = true;
                appCategory.isShelf = false;
                for (int i = 0; i < appCategoryArray.length(); i++) {
                    JSONObject appObj = appCategoryArray.getJSONObject(i);
                    BookData book = new BookData();
                    book.setAppData(appObj);
                    appCategory.books.add(book);
                }

                storeData.categories.add(appCategory);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the reader and stream it wraps. The later
            // closes handle the case where an exception came before the reader was built; a second
            // close on a closed stream does nothing.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parses the catalog again on every call instead of using storeData. An empty query returns an
     * empty list. Unlike loadStoreJSON, this picks the downloaded store.json whenever one exists,
     * falling back to the asset.
     */
    public List<BookData> searchStoreData(Context context, String text) {
        List<BookData> list = new ArrayList<>();

        if (text.length() > 0) {
            text = text.toLowerCase();

            BufferedReader reader = null;
            InputStreamReader isr = null;
            InputStream is = null;

            try {
                if (!hasLocalAssetFile(context.getFilesDir().getAbsolutePath(), "store.json")) {
                    is = context.getAssets().open("store.json");
                } else {
                    is = new FileInputStream(context.getFilesDir().getAbsolutePath() + "/store.json");
                }
                isr = new InputStreamReader(is);
                reader = new BufferedReader(isr);
                StringBuilder jsonString = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line);
                }

                try {
                    JSONObject obj = new JSONObject(jsonString.toString());

                    //READ BOOK DATA
                    JSONArray bookDataArray = obj.getJSONArray("Books");

                    for (int i = 0; i < bookDataArray.length(); i++) {
                        // Matches the query as a substring of the whole lowercased JSON text of
                        // each book, so key names and every field can match, not only titles.
                        String bookDataString = bookDataArray.getJSONObject(i).toString().toLowerCase();
                        if (bookDataString.contains(text)) {
                            BookData book = new BookData();
                            book.setData(bookDataArray.getJSONObject(i));
                            list.add(book);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    if (isr != null) {
                        isr.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return list;
    }

    public String getImageContentPath(){
        return "";
    }

    /**
     * Returns the first field of each shelf record as an id. Example:
     * "1027~1~1~0~0~2~0~false~~15~..." gives [1027, 15]. A record that fails to parse ends the
     * loop, because the catch is outside it, so only ids from earlier records are returned.
     */
    public List<Integer> getShelfBookIds() {
        List<Integer> books = new ArrayList<>();
        try {
            SharedPreferences prefs = getSharedPreferences("sylanix.Annadurai.stories", MODE_PRIVATE);
            String allBooks = prefs.getString("APP_PREF_ALL_READS", "");

            if (allBooks.length() > 0) {
                // Records are split on "~~" before fields are split on "~", since the record
                // separator contains the field separator.
                String[] values = allBooks.split("~~");
                for (int i = 0; i < values.length; i++) {
                    String value = values[i];
                    // Skips empty pieces, such as the one left by a leading "~~".
                    if (value.length() > 0) {
                        String[] valArray = value.split("~");
                        books.add(Integer.parseInt(valArray[0]));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return books;
    }

    /**
     * Same record format as the shelf but under its own key; each record is parsed by
     * BookmarkData.setData. An exception on one record returns only the bookmarks read before it.
     */
    public List<BookmarkData> getBookmarks() {
        List<BookmarkData> bookmarks = new ArrayList<>();
        try {
            SharedPreferences prefs = getSharedPreferences("sylanix.Annadurai.stories", MODE_PRIVATE);
            String allBookmarks = prefs.getString("APP_PREF_BOOKMARKS", "");
            if (allBookmarks.length() > 0) {
                String[] values = allBookmarks.split("~~");
                for (String value : values) {
                    if (value.length() > 0) {
                        BookmarkData bookmark = new BookmarkData();
                        bookmark.setData(value);
                        bookmarks.add(bookmark);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bookmarks;
    }

    /**
     * Reads the same shelf key as getShelfBookIds but keeps each full record as a BookmarkData
     * instead of only its id.
     */
    public List<BookmarkData> getShelfBooks() {
        List<BookmarkData> allBooks = new ArrayList<>();
        try {
            SharedPreferences prefs = getSharedPreferences("sylanix.Annadurai.stories", MODE_PRIVATE);
            String allBooksStr = prefs.getString("APP_PREF_ALL_READS", "");

            if (allBooksStr.length() > 0) {
                String[] values = allBooksStr.split("~~");
                for (String value : values) {
                    if (value.length() > 0) {
                        BookmarkData shelfBook = new BookmarkData();
                        shelfBook.setData(value);
                        allBooks.add(shelfBook);
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return allBooks;
    }


    /**
     * Loads a book's menu: the packaged book 1027 comes from assets, and any other book from
     * files/<id>/<id>.json. A missing file is printed and an empty BookMeta is returned, so
     * callers must allow unset fields.
     */
    public BookMeta loadMenuData(Context context, int bookId) {
        BookMeta bookMeta = new BookMeta();

        BufferedReader reader = null;
        InputStreamReader isr = null;
        InputStream is = null;
        try {
            if (bookId == 1027) {
                is = context.getAssets().open(bookId + ".json");
            } else {
                is = new FileInputStream(context.getFilesDir().getAbsolutePath() + "/" + bookId + "/" + bookId + ".json");
            }
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            StringBuilder jsonString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }

            try {
                JSONObject obj = new JSONObject(jsonString.toString());
                bookMeta.id = obj.getInt("book_id");
                bookMeta.title = obj.getString("title");
                bookMeta.hasImages = obj.getBoolean("has_images");

                JSONArray sectionsArray = obj.getJSONArray("sections");
                // The array is sized before filling, so a JSON error in one section leaves that
                // slot and every later slot null.
                bookMeta.sections = new SectionMeta[sectionsArray.length()];

                for (int i = 0; i < bookMeta.sections.length; i++) {
                    JSONObject sectionObj = sectionsArray.getJSONObject(i);

                    bookMeta.sections[i] = new SectionMeta();
                    bookMeta.sections[i].id = sectionObj.getInt("id");
                    bookMeta.sections[i].title = sectionObj.getString("title");

                    JSONArray chaptersArray = sectionObj.getJSONArray("chapters");
                    bookMeta.sections[i].chapters = new String[chaptersArray.length()];
                    for (int j = 0; j < bookMeta.sections[i].chapters.length; j++) {
                        bookMeta.sections[i].chapters[j] = chaptersArray.getString(j);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return bookMeta;
    }

    /**
     * Returns true if any reported network is in the CONNECTED state, whatever its type.
     */
    public boolean hasConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds one hour to the current time without rounding to the start of the hour. For example
     * 10:25 gives 11:25, and 23:40 rolls over to 00:40 on the next day.
     */
    public long getNextHourOfDayInMillis() {
        Calendar calendar = Calendar.getInstance();

        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, 1);

        return calendar.getTimeInMillis();
    }
}
