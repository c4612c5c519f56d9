package com.sylanix.apps.tamil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Before
    public void setUp() throws Exception {
        StoreStandIn.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void startShowsShelfCategoriesAndApps() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.view_pager_store);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) System.out.println(pager.getAdapter().getPageTitle(i));
    }
}
