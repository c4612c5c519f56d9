package com.sylanix.apps.tamil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.data.CategoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android's launcher would, with Robolectric as the host: the store stand-in
 * serves the store, the home screen's tabs are printed and a picture of it is saved as
 * target/home.png. Run by: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StoreStandIn.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LaunchActivity home = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // lets the start-up work and the first frames settle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewPager pager = home.findViewById(R.id.view_pager_store);
        ReaderApplication application = (ReaderApplication) home.getApplication();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("[" + pager.getAdapter().getPageTitle(i) + "]");
            CategoryData category = application.storeData.categories.get(i);
            for (BookData book : category.books) {
                System.out.println("    " + book.title + " " + book.published);
            }
        }

        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved a picture of the home screen: target/home.png");
    }
}
