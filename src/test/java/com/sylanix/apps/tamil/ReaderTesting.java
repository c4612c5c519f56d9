/*
 * Helpers shared by the reader and home tests. openBook readies ReaderApplication, then starts
 * ReaderActivity with BOOK_ID and any extras. idle drains the main looper. drawn records what the
 * current page view paints onto a 320 × 470 canvas.
 */
package com.sylanix.apps.tamil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.ViewAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Opens the reader as the home screen does, and reads what its shown page draws. */
public class ReaderTesting {

    public static ReaderActivity openBook(int bookId, Intent extras) {
        ReaderApplication application = (ReaderApplication) RuntimeEnvironment.getApplication();
        // Shelf, store and bookData are all set before the activity starts, and the reader tests
        // rely on bookData being the requested book.
        application.addPackagedBookToShelf();
        application.loadStoreJSON(application, true);
        application.setBookData(bookId);
        Intent intent = new Intent(application, ReaderActivity.class).putExtra("BOOK_ID", bookId);
        if (extras != null) {
            // Extras are merged after BOOK_ID, so an extras BOOK_ID would replace it.
            intent.putExtras(extras);
        }
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text the shown page draws, a line each, and the widths of its pictures. */
    public static List<String> drawn(ReaderActivity activity) {
        final List<String> drawn = new ArrayList<>();
        // Only drawText and this drawBitmap overload are recorded; other draw calls paint to the
        // bitmap unseen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add("picture " + bitmap.getWidth());
            }
        };
        ((ViewAnimator) activity.findViewById(R.id.page_view_animator)).getCurrentView().draw(canvas);
        return drawn;
    }
}
