package com.pelsazo.zzb.sujisulukuaipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.Quick;
import com.pelsazo.zzb.db.QuickDB;

import crmserver.CrmServer;
import crmserver.SuJiApi;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Quick notes (速记): written from a template, uploaded, viewed, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SuJiNoteTest {
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, server, "zhangsan", "demo");
    }

    /** From the quick capture screen: template grid, first template, first option of its first group, save. */
    private void writeNote(JiLuPaiActivity jlp) throws Exception {
        jlp.findViewById(R.id.jilupai_suji).performClick();
        Intent t = shadowOf(jlp).getNextStartedActivity();
        SuJi_TemplateActivity templates = Robolectric.buildActivity(SuJi_TemplateActivity.class, t).setup().get();
        GridView grid = (GridView) templates.findViewById(R.id.buildcustomer_template_gview);
        SignedIn.until(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);

        Intent r = shadowOf(templates).getNextStartedActivity();
        assertEquals(SuJi_RecordActivity.class.getName(), r.getComponent().getClassName());
        SuJi_RecordActivity note = Robolectric.buildActivity(SuJi_RecordActivity.class, r).setup().get();
        assertEquals("初次拜访记录:", ((TextView) note.findViewById(R.id.suji_category)).getText().toString());
        pick(note, 0, 0);
        note.findViewById(R.id.suji_btn).performClick();
        assertTrue(note.isFinishing());
        shadowOf(templates).receiveResult(r, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        assertTrue(templates.isFinishing());
    }

    private static void pick(SuJi_RecordActivity note, int group, int child) {
        ExpandableListView list = (ExpandableListView) note.findViewById(R.id.expandableList);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        list.expandGroup(group);
        View v = a.getChildView(group, child, false, null, list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(v, flat, a.getChildId(group, child));
    }

    private static String row(JiLuPaiActivity jlp, int i, String key) {
        ListView history = (ListView) jlp.findViewById(R.id.ls_listview);
        return String.valueOf(((HashMap<?, ?>) history.getAdapter().getItem(i)).get(key));
    }

    /** The option of the note's tree that is marked chosen ("T"). */
    private static String chosen(String data) throws Exception {
        JSONArray a = new JSONArray(data);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if ("T".equals(o.optString("selected"))) return o.getString("name");
        }
        return null;
    }

    @Test
    public void aNoteFromATemplateIsSavedAndUploaded() throws Exception {
        ActivityController<JiLuPaiActivity> c = SignedIn.fromHome(R.id.fab, R.id.popup_jilupai);
        JiLuPaiActivity jlp = c.get();
        writeNote(jlp);
        c.pause().resume();
        assertTrue(row(jlp, 0, "title").startsWith("初次拜访记录"));
        assertEquals("未同步", row(jlp, 0, "upflag"));

        shadowOf(jlp).clickMenuItem(R.id.jilupai_refresh);
        SignedIn.until(() -> row(jlp, 0, "upflag").equals("已同步"));
        SuJiApi.Note up = SuJiApi.data(server).notes.get(0);
        assertEquals(0, up.type);
        assertTrue(up.title.startsWith("初次拜访记录"));
        assertEquals("强烈", chosen(up.data));
        // the note holds its whole option tree, the option "报价&合同" too
        assertTrue(up.data.contains("报价&合同"));
        assertEquals("101", up.tplId);
    }

    @Test
    public void aSavedNoteIsViewedEditedAndDeleted() throws Exception {
        ActivityController<JiLuPaiActivity> c = SignedIn.fromHome(R.id.fab, R.id.popup_jilupai);
        JiLuPaiActivity jlp = c.get();
        writeNote(jlp);
        c.pause().resume();
        ListView history = (ListView) jlp.findViewById(R.id.ls_listview);
        int id = Integer.parseInt(row(jlp, 0, "id"));

        history.performItemClick(null, 0, 0);
        Suji_LookActivity view = Robolectric.buildActivity(Suji_LookActivity.class, shadowOf(jlp).getNextStartedActivity()).setup().get();
        HashMap<?, ?> first = (HashMap<?, ?>) ((ListView) view.findViewById(R.id.suji_look_listview)).getAdapter().getItem(0);
        assertEquals("客户意向", first.get("title"));
        assertEquals("强烈", first.get("selected"));

        // Edit: the same editor opens on the saved note; another option replaces the choice.
        view.findViewById(R.id.sujiedit).performClick();
        SuJi_RecordActivity note = Robolectric.buildActivity(SuJi_RecordActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
        pick(note, 0, 1);
        note.findViewById(R.id.suji_btn).performClick();
        QuickDB db = new QuickDB(app);
        Quick edited = db.queryQuick_recordById(id);
        db.close();
        assertEquals("一般", chosen(edited.getData()));

        // Delete, confirmed: the note leaves the history list.
        c.pause().resume();
        history.performItemClick(null, 0, 0);
        Suji_LookActivity again = Robolectric.buildActivity(Suji_LookActivity.class, shadowOf(jlp).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.sujidel).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(again.isFinishing());
        c.pause().resume();
        assertEquals(0, history.getAdapter().getCount());
    }
}
