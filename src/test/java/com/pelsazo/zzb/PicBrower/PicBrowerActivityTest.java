package com.pelsazo.zzb.PicBrower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pelsazo.zzb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicBrowerActivityTest {

    @Test
    public void opensTheTappedImageAndBackCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList(
                "http://127.0.0.1:18080/pic/1.jpg", "http://127.0.0.1:18080/pic/2.jpg", "http://127.0.0.1:18080/pic/3.jpg"));
        ImageBrowseIntent.showUrlImageBrowse(app, urls, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PicBrowerActivity.class.getName(), started.getComponent().getClassName());

        PicBrowerActivity activity = Robolectric.buildActivity(PicBrowerActivity.class, started).setup().get();
        PicShowViewPager pager = (PicShowViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
