package com.pelsazo.zzb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo field of a customer form: shows its placeholder until a photo is set.
 */
public class PhotoEditorView extends ImageView {

    public PhotoEditorView(Context context) {
        super(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotoBitmap(Bitmap photo) {
        if (photo != null) {
            setImageBitmap(photo);
        }
    }
}
