package com.pelsazo.zzb.firstpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.util.BaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QGNActivityTest {

    @Test
    public void eachEntryOpensItsPageAndWorkbenchGoesBack() {
        Context app = RuntimeEnvironment.getApplication();
        String url = BaseUtils.getLocalProperty("URL", app);
        // As the home screen's 全功能 button opens it: no extras.
        QGNActivity a = Robolectric.buildActivity(QGNActivity.class, new Intent(app, QGNActivity.class)).setup().get();

        a.findViewById(R.id.khlb).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url + "/mx/run/#!/c=list&a=customer", opened.getStringExtra("imgurl"));
        assertEquals("客户列表", opened.getStringExtra("title"));

        a.findViewById(R.id.tkjl).performClick();
        assertEquals(url + "/mx/run/#!/c=list&a=gathering_noten", shadowOf(a).getNextStartedActivity().getStringExtra("imgurl"));
        a.findViewById(R.id.xsmb).performClick();
        assertEquals(url + "/mx/run/#!/c=cause&a=index&type=1", shadowOf(a).getNextStartedActivity().getStringExtra("imgurl"));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.gzt).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
