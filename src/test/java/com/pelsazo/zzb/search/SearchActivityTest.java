package com.pelsazo.zzb.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.util.BaseUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import crmserver.CrmServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchActivityTest {
    private Context app;

    @Before
    public void up() throws Exception {
        CrmServer server = Backend.up();
        app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, server, "boss", "demo");
    }

    private SearchActivity search(String key) throws Exception {
        // ZZBActivity's search action opens the screen with no extras.
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        EditText edit = (EditText) a.findViewById(R.id.search_edit);
        edit.setText(key);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return a;
    }

    @Test
    public void customerFoundByNameOpensItsPage() throws Exception {
        SearchActivity a = search("华东");
        ListView results = (ListView) a.findViewById(R.id.search_listview);
        SignedIn.until(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, results.getAdapter().getCount());
        Map<?, ?> row = (Map<?, ?>) results.getAdapter().getItem(0);
        assertEquals("cus", row.get("type"));
        assertEquals("华东机电有限公司", row.get("value"));

        results.performItemClick(null, 0, 0);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(BaseUtils.getLocalProperty("URL", app) + "/mx/run/#!/c=view&a=customer&id=1001", opened.getStringExtra("imgurl"));
        assertEquals("华东", new JSONObject(app.getSharedPreferences("UserInfo", 0).getString("search_key", "{}")).getString("0"));
    }

    @Test
    public void contactFoundByPhoneAndHistoryPutsTheSixthKeyFirst() throws Exception {
        app.getSharedPreferences("UserInfo", 0).edit()
                .putString("search_key", "{\"0\":\"a\",\"1\":\"b\",\"2\":\"c\",\"3\":\"d\",\"4\":\"e\"}").commit();
        SearchActivity a = search("13900002222");
        ListView results = (ListView) a.findViewById(R.id.search_listview);
        SignedIn.until(() -> results.getVisibility() == View.VISIBLE);
        Map<?, ?> row = (Map<?, ?>) results.getAdapter().getItem(0);
        assertEquals("cti", row.get("type"));
        assertEquals("1002", row.get("key"));

        JSONObject history = new JSONObject(app.getSharedPreferences("UserInfo", 0).getString("search_key", "{}"));
        assertEquals(6, history.length());
        assertEquals("13900002222", history.getString("0"));
        assertEquals("e", history.getString("5"));
    }

    @Test
    public void nothingFoundShowsTheHistoryAgain() throws Exception {
        SearchActivity a = search("没有这个客户");
        ListView history = (ListView) a.findViewById(R.id.search_listview_ls);
        SignedIn.until(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.search_listview).getVisibility());
        assertTrue(((Map<?, ?>) history.getAdapter().getItem(0)).get("key").equals("没有这个客户"));
    }
}
