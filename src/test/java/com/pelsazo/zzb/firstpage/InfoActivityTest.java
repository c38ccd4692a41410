package com.pelsazo.zzb.firstpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.dynamicuser.DynamicUserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import crmserver.CrmServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InfoActivityTest {
    private Context app;

    @Before
    public void up() throws Exception {
        CrmServer server = Backend.up();
        app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, server, "boss", "demo");
    }

    @Test
    public void contractsCounterListsTheCompanysContractsWithSplitAmounts() throws Exception {
        // As the home screen's 签约 counter opens it.
        Intent intent = new Intent(app, InfoActivity.class).putExtra("title", "签约");
        InfoActivity a = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        XRecyclerView list = (XRecyclerView) a.findViewById(R.id.xrecyclerview);
        // The company's 9 contracts between the refresh header and the footer.
        SignedIn.until(() -> list.getAdapter() != null);
        assertEquals(1 + 9 + 1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View first = list.getChildAt(1);
        assertEquals("李四 签订了合同", ((TextView) first.findViewById(R.id.bt)).getText().toString());
        assertEquals("13000", ((TextView) first.findViewById(R.id.je)).getText().toString());
        assertEquals(".00", ((TextView) first.findViewById(R.id.je_xs)).getText().toString());

        // The owner's avatar opens the colleague's page.
        first.findViewById(R.id.icon).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(DynamicUserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1003", opened.getStringExtra("part"));
    }

    @Test
    public void customersCounterListsCustomerCards() {
        Intent intent = new Intent(app, InfoActivity.class).putExtra("title", "客户");
        XRecyclerView list = (XRecyclerView) Robolectric.buildActivity(InfoActivity.class, intent).setup().get().findViewById(R.id.xrecyclerview);
        SignedIn.until(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View first = list.getChildAt(1);
        assertEquals("王建国 跟进了客户", ((TextView) first.findViewById(R.id.bt)).getText().toString());
        assertEquals("华东机电", ((TextView) first.findViewById(R.id.xm)).getText().toString());
    }

    @Test
    public void contractAmountWithoutDecimalPointShowsWhole() {
        DataBean d = new DataBean();
        d.setTy(2);
        d.setOwn("1003");
        d.setJe("12000");
        d.setTm(String.valueOf(System.currentTimeMillis()));
        ArrayList<DataBean> rows = new ArrayList<DataBean>();
        rows.add(d);
        InfoAdapter adapter = new InfoAdapter(app, rows);
        InfoAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("12000", holder.je.getText().toString());
        assertEquals("", holder.je_xs.getText().toString());
    }
}
