/* Stand-in for com.readystatesoftware.viewbadger (android-viewbadger) BadgeView: a small red count label. */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BadgeView extends TextView {

    private final View target;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(100);
        bg.setColor(Color.RED);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }
}
