package com.pelsazo.zzb.cti;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.CTI;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.bean.Record;

/**
 * The floating window over other apps: the caller-ID card shown on an incoming call (show), and the
 * shared window parameters, dragging and closing that the other floating windows use.
 */
public class FloatView extends LinearLayout {
    public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private static float lastX, lastY;
    /** The caller-ID card on screen, if any; a new call replaces it. */
    public static View ctiView;

    private Context context;

    public FloatView(Context context) {
        super(context);
        this.context = context;
    }

    public FloatView(Context context, boolean cti) {
        this(context);
    }

    /**
     * Shows the caller's customer and contact; preview shows the card with sample text. A real
     * call is counted in table Record.
     */
    public void show(String num, boolean preview, CTI cti, Contact contact, Customer customer) {
        close(context, ctiView);
        View v = LayoutInflater.from(context).inflate(R.layout.float_cti, null);
        ((TextView) v.findViewById(R.id.float_cti_num)).setText(preview ? "13800000000" : num);
        ((TextView) v.findViewById(R.id.float_cti_com)).setText(preview ? "客户名称" : customer == null ? "" : customer.cu_name);
        String name = preview ? "联系人 先生 部门 职务" : contact == null ? "" :
                join(contact.name, contact.appellation, contact.department, contact.headship);
        ((TextView) v.findViewById(R.id.float_cti_name)).setText(name);
        v.findViewById(R.id.float_cti_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close(context, ctiView);
            }
        });
        final View shown = v;
        v.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                onTouchEvent(event, shown);
                return false;
            }
        });
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = (sp.getInt("x", 480) - 450) / 2;
        params.y = (sp.getInt("y", 800) - 260) / 2;
        wm(context).addView(v, params);
        ctiView = v;
        if (!preview) {
            Record record = RecordService.selectRecrod(context, sp, num);
            if (record == null) {
                record = new Record();
                record.number = num;
                record.count = "1";
                record.time = CTIService.TimeStamp2Date(System.currentTimeMillis());
                RecordService.create(context, record, sp);
            } else {
                RecordService.update(context, record, sp);
            }
        }
    }

    private static String join(String... parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (p != null && p.length() > 0) b.append(b.length() > 0 ? " " : "").append(p);
        }
        return b.toString();
    }

    private static WindowManager wm(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /** Drags the window with the finger. */
    public static void onTouchEvent(MotionEvent event, View view) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                params.x += (int) (event.getRawX() - lastX);
                params.y += (int) (event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                try {
                    wm(view.getContext()).updateViewLayout(view, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /** Removes the view from the screen if it is shown. */
    public static void close(Context context, View view) {
        if (view == null) return;
        try {
            wm(context).removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (view == ctiView) ctiView = null;
    }
}
