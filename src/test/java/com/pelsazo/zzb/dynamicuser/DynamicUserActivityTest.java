package com.pelsazo.zzb.dynamicuser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.doWelcome;
import com.pelsazo.zzb.bean.DataBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import crmserver.CrmServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DynamicUserActivityTest {
    private Context app;

    @Before
    public void up() throws Exception {
        CrmServer server = Backend.up();
        app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, server, "boss", "demo");
        // The home screen fetches the company's people first; the colleague screen reads them.
        AtomicBoolean done = new AtomicBoolean();
        doWelcome.doWelcome(app).getUserData(new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                done.set(true);
            }
        }, 0);
        SignedIn.until(done::get);
    }

    @Test
    public void colleaguesPageShowsTheirRoleAndOnlyTheirEntries() throws Exception {
        // As a feed card's avatar opens it: the owner's part as "part".
        Intent intent = new Intent(app, DynamicUserActivity.class).putExtra("part", "1002");
        DynamicUserActivity a = Robolectric.buildActivity(DynamicUserActivity.class, intent).setup().get();
        assertEquals("张三", ((CollapsingToolbarLayout) a.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertEquals("销售一部  经理", ((TextView) a.findViewById(R.id.dynamic_user_bmzw)).getText().toString());

        XRecyclerView list = (XRecyclerView) a.findViewById(R.id.dynamic_user_xrecyclerview);
        // 张三 owns 15 of the company's 45 feed entries.
        SignedIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 + 15 + 1);
        assertEquals(17, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertEquals("张三 新建了联系人", ((TextView) list.getChildAt(1).findViewById(R.id.bt)).getText().toString());
    }

    @Test
    public void paymentAmountWithoutDecimalPointShowsWhole() {
        DataBean d = new DataBean();
        d.setTy(3);
        d.setDay("");
        d.setJe("8000");
        d.setTm(String.valueOf(System.currentTimeMillis()));
        ArrayList<DataBean> rows = new ArrayList<DataBean>();
        rows.add(d);
        MyAdapter adapter = new MyAdapter(app, rows);
        MyAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("8000", holder.je.getText().toString());
        assertEquals("", holder.je_xs.getText().toString());
    }
}
