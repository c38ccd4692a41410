package com.pelsazo.zzb;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelsazo.zzb.bean.QuickNoteItem;
import com.pelsazo.zzb.sujisulukuaipai.SuJi_RecordActivity;

import java.util.List;

/**
 * Quick note 's adapter
 */

public class QuickNodeAdapter extends ArrayAdapter {
    String TAG = "QuickNodeAdapter";
    List objects;

    public QuickNodeAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
    }

    @Override
    public Object getItem(int position) {
        QuickNoteItem noPara = (QuickNoteItem) objects.get(position);
        // Selected items are indented and marked; unselected ones show only at level "1",
        // otherwise empty text. getSelected and getLevel must be non-null.
        return (noPara.getSelected().equals("T"))?"        " + noPara.getName() + SuJi_RecordActivity.checkMark:
                (noPara.getLevel().equals("1"))?noPara.getName():"";
    }
}
