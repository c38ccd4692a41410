package com.pelsazo.zzb.view;

import android.content.Context;

/** The floating window under its older package name: the same class as cti.FloatView. */
public class FloatView extends com.pelsazo.zzb.cti.FloatView {
    public FloatView(Context context) {
        super(context);
    }
}
